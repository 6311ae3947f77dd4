/*
 * Callback reporting which list item was selected and its position.
 */
package app.callback;

import app.model.ListItem;

public interface ItemCallback {
    void onItemSelected(ListItem item, int index);
}
