/*
 * Forwards a popup menu click to the host ArtistAdapter's handleMenuItem, together with the
 * ItemRecord the menu was opened for, and reports the click as not consumed.
 */
package app.adapters;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.model.ItemRecord;

public final class ArtistMenuListener
        implements PopupMenu.OnMenuItemClickListener {

    public final ItemRecord target;
    public final ArtistAdapter host;

    public ArtistMenuListener(ArtistAdapter host, ItemRecord target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        host.handleMenuItem(target, item);
        return false;
    }
}
