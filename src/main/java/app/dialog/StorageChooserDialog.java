/*
 * Lets the user pick a storage root to browse. Readable entries of /storage become list items.
 * Picking one makes the listener's folder adapter switch to that directory and refresh; the
 * neutral default-storage button does the same for the external storage directory. The listener
 * must be a FolderFragment, since both click paths cast it to one. Cancel only closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import app.adapters.FolderBrowserAdapter;
import app.ui.library.FolderFragment;
import common.util.ImageUtils;

import java.io.File;

import music.f2bcutter.mp3editor.R;

public class StorageChooserDialog implements DialogInterface.OnClickListener {

    /**
     * Must be set before a list item is tapped; it is cast to FolderFragment to reach its
     * folderAdapter.
     */
    public StorageListener listener;

    /** Readable entries under /storage. */
    public final File[] storageRoots = new File("/storage").canRead() ? new File("/storage").listFiles(new ReadableFileFilter()) : new File[0];

    public final AlertDialog dialog;

    public StorageChooserDialog(final Context context) {
        // step 1. get storage names
        final String[] storageNames = new String[storageRoots.length];
        // Name i matches root i, so a tapped item's index maps straight back to its File.
        for (int i = 0; i < storageRoots.length; i++) {
            storageNames[i] = String.valueOf(ImageUtils.applyStyle(context,
                    storageRoots[i].getName()));
        }

        // step 2. create dialog with items of storage roots
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Item taps go to this object's onClick.
        builder.setItems(storageNames, this);

        CharSequence str = ImageUtils.applyStyle(context, "" + context.getResources().getString(R.string.cancel_text));
        // A null listener on the negative button just dismisses the dialog.
        builder.setNegativeButton(str, null);

        str = ImageUtils.applyStyle(context, "" + context.getResources().getString(R.string.default_storage));
        builder.setNeutralButton(str, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // With no listener set, this button only closes the dialog.
                if (listener != null) {
                    final File externalStorage = Environment.getExternalStorageDirectory();
                    final FolderFragment fragment = (FolderFragment) listener;
                    if (externalStorage != null) {
                        final FolderBrowserAdapter adapter = fragment.folderAdapter;
                        if (adapter != null) {
                            adapter.changeDirectory(externalStorage);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        builder.setCancelable(true);
        str = ImageUtils.applyStyle(context, "" + context.getResources().getString(R.string.select_storage));
        builder.setTitle(str);

        // step 3. create dialog
        dialog = builder.create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int index) {
        // index is the tapped item's position; for example, 1 picks the second readable root.
        final File destination = storageRoots[index];

        final FolderFragment fragment = (FolderFragment) listener;
        if (fragment == null) {
            // Without a listener, tapping a root ends here with an exception instead of changing
            // the directory.
            throw new NullPointerException();
        }

        // change the browsed directory to the chosen root
        if (destination != null) {
            final FolderBrowserAdapter adapter = fragment.folderAdapter;
            if (adapter != null) {
                adapter.changeDirectory(destination);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Declares no methods; implementations are cast to FolderFragment when a choice is handled.
     */
    public interface StorageListener {
    }

}
