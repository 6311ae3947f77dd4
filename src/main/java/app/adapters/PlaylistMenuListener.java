package app.adapters;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.model.ItemRecord;

/**
 * Forwards popup menu clicks to the artist adapter, together with the record the menu was opened
 * for.
 */
public final class PlaylistMenuListener
        implements PopupMenu.OnMenuItemClickListener {

    public final ItemRecord target;
    public final ArtistAdapter host;

    public PlaylistMenuListener(ArtistAdapter host, ItemRecord target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        host.handleMenuItem(target, item);
        return false;
    }
}
