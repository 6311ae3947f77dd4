/*
 * Serializable playlist holding a name, position, count, a nullable boxed id, its songs and an
 * associated Command.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import music.f2bcutter.mp3editor.commands.Command;
import music.f2bcutter.mp3editor.models.Song;

public class Playlist implements Serializable {

    public String name;
    public int index;
    public int count;
    public Long id;
    public ArrayList<Song> songs;
    public Command command;

    public Long getId() {
        return id;
    }
}
