/*
 * Browses the file system in an AlertDialog, listing the readable entries of the current folder
 * that pass an extension filter, plus ".." when the folder has a parent. loadEntries fills
 * currentDir and entries, and createDialog builds the list from entries, so a row's position is
 * its index into entries. Picking a folder reloads both and opens a new dialog; picking anything
 * else notifies each registered FileCallback through a CallbackList. In directory-only mode a
 * button reports currentDir to the DirectoryCallbacks.
 */
package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Simple FolderPicker Dialog
 */
public class FolderPicker {
    private final String className = getClass().getName();
    private final Activity activity;

    private File currentDir;
    private String filterExtension;
    /**
     * Filled only through addFileCallback, so each element is a FileCallback, as the cast in
     * dispatchFileSelected requires.
     */
    private CallbackList fileCallbacks = new CallbackList();
    /**
     * Its elements are cast to DirectoryCallback when dispatched, so only such objects may be
     * stored here.
     */
    private CallbackList dirCallbacks = new CallbackList();
    /**
     * Sorted names in currentDir; dialog rows map to this array by index.
     */
    private String[] entries;

    private boolean selectDirOnly;

    // ---------- Public Interface ----------

    public FolderPicker(Activity activity, File currDir, String filterExtension) {
        this.activity = activity;
        // The filter must be set before loadEntries, whose name filter reads it.
        setFilter(filterExtension);
        // A missing starting folder falls back to the external storage root.
        if (!currDir.exists()) {
            currDir = Environment.getExternalStorageDirectory();
        }
        loadEntries(currDir);
    }

    public void show() {
        createDialog().show();
    }

    /**
     * Register a new FileCallback
     * <p>
     * The passed Callback will be notified when an entry that is not a directory is selected
     */
    public void addFileCallback(FileCallback cb) {
        fileCallbacks.add(cb);
    }

    // ---------- Implementation ----------

    /**
     * Dispatch over the registered DirectoryCallbacks
     */
    private void dispatchDirSelected(final File file) {
        dirCallbacks.dispatch(new CallbackList.Callback() {
            @Override
            public void invoke(Object cb) {
                notifyCallback((DirectoryCallback) cb);
            }

            public void notifyCallback(DirectoryCallback cb) {
                cb.onDirectorySelected(file);
            }
        });
    }

    /**
     * Call all FileCallbacks with the given file
     */
    private void dispatchFileSelected(final File file) {
        fileCallbacks.dispatch(new CallbackList.Callback() {
            @Override
            public void invoke(Object cb) {
                notifyCallback((FileCallback) cb);
            }

            public void notifyCallback(FileCallback cb) {
                cb.onFileSelected(file);
            }
        });
    }

    private File resolveChild(String filename) {
        // ".." is listed only when a parent exists, so for an entry taken from entries this never
        // returns null.
        if (filename.equals("..")) {
            return currentDir.getParentFile();
        } else {
            return new File(currentDir, filename);
        }
    }

    private void loadEntries(File dir) {
        currentDir = dir;
        List<String> dirlist = new ArrayList<String>();

        // A folder that no longer exists leaves entries empty, so the dialog shows no rows.
        if (dir.exists()) {
            if (dir.getParentFile() != null) {
                dirlist.add("..");
            }

            String[] names = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File theFile = new File(dir, name);
                    if (!theFile.canRead()) {
                        return false;
                    }
                    // Directory-only mode keeps readable directories and skips the extension test.
                    if (selectDirOnly) {
                        return theFile.isDirectory();
                    }
                    boolean matchesFile = true;
                    if (filterExtension != null) {
                        // filterExtension is already lower case, so "Plan.DPLAN" matches ".dplan";
                        // directories pass whatever their name.
                        matchesFile = (name.toLowerCase()).endsWith(filterExtension);
                    }
                    return matchesFile || theFile.isDirectory();
                }
            });
            // list returns null when the folder cannot be read, which is treated as no entries.
            for (String filename : names != null ? names : new String[0]) {
                dirlist.add(filename);
            }

            // Sorting uses case-sensitive String order and includes "..", so upper-case names come
            // before lower-case ones and ".." lands wherever its characters place it.
            Collections.sort(dirlist);
        }

        entries = dirlist.toArray(new String[0]);
    }

    /**
     * Set the filename filter
     */
    private void setFilter(String filterExtension) {
        // Lower-casing here, together with lower-casing each name in the filter, makes the match
        // case-insensitive; null means no extension test.
        if (filterExtension != null) {
            this.filterExtension = filterExtension.toLowerCase();
        } else {
            this.filterExtension = filterExtension;
        }
    }

    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View title = this.activity.getLayoutInflater().inflate(R.layout.folderlist, null);

        // The adapter gets a copy in the same order as entries, which the click handler relies on.
        ArrayList<String> strings = new ArrayList<>(Arrays.asList(entries));

        builder.setAdapter(new FileListAdapter(activity, R.layout.folderrow, strings), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, final int item) {
                // item is the clicked row's position, which equals the index in entries because
                // the adapter was built from them in the same order.
                String key = entries[item];
                File file = resolveChild(key);
                // A folder reloads the entries and opens a fresh dialog. Any other entry goes to
                // the FileCallbacks.
                if (file.isDirectory()) {
                    // loadEntries replaces currentDir and entries before show builds the next
                    // dialog from them.
                    loadEntries(file);
                    dialog.cancel();
                    dialog.dismiss();
                    show();
                } else {
                    dispatchFileSelected(file);
                }
            }

        });

        builder.setTitle(currentDir.getPath());

        if (this.selectDirOnly) {
            builder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reports the folder currently shown, not a clicked entry, to the
                    // DirectoryCallbacks.
                    dispatchDirSelected(currentDir);
                }
            });
        }
        builder.setView(title);

        // builder.show both creates and displays the dialog, so show() calls show on a dialog that
        // is already visible.
        return builder.show();
    }

    /**
     * FileCallback interface
     * <p>
     * To get notified when an entry that is not a directory is selected
     */
    public static interface FileCallback {
        public void onFileSelected(File file);
    }

    /**
     * DirectoryCallback interface
     * <p>
     * To get notified when the current directory is confirmed
     */
    public static interface DirectoryCallback {
        public void onDirectorySelected(File dir);
    }
}
