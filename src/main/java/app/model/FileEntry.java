/*
 * Plain holder for a name, a link and an image link.
 */
package app.model;

public class FileEntry {
    public String name;
    public String url;
    public String imageUrl;
}
