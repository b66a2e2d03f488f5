/*
 * Downloads one named file from the remote client's root into a local folder on a background
 * thread, behind a progress dialog that is shown as soon as the task is constructed.
 * doInBackground runs download, which stores any failure in error and returns a Boolean.
 * onPostExecute hands that Boolean to finish on the UI thread, which closes the dialog, shows a
 * toast and tells the activity the task is done. The dialog's button (UI thread) and download
 * (worker thread) share outputStream, errorMessage and cancelled.
 */
package de.mivarix.MeinDienstplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import c.j_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadTask extends AsyncTask {

    private final Context context;
    private final k.a_2 client;
    private final ProgressDialog progressDialog;
    private MainActivity activity = null;
    private Exception error;
    private String folderName;
    private String fileName;
    private boolean cancelled;
    private FileOutputStream outputStream;
    private String errorMessage;
    private Long totalSize;

    DownloadTask(Context context, k.a_2 dropboxClient, String folderName, String fileName, MainActivity activity) {
        this.context = context;
        this.client = dropboxClient;
        this.activity = activity;
        this.folderName = folderName;
        this.fileName = fileName;

        // Create a progress dialog
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(context.getResources().getString(R.string.dropbox_download) + " " + this.fileName);
        this.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, this.context.getResources().getString(R.string.button_abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting errorMessage here makes finish show the cancel text instead of whatever
                // exception ends up stored in error.
                cancelled = true;
                errorMessage = "Canceled";

                // We can cancel the download by closing the stream.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        });
        this.progressDialog.show();
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(this.context, msg, Toast.LENGTH_LONG);
        error.show();
    }

    protected Boolean download(Void... nothing) {
        try {
            File dir = null;
            // The shared storage root is used only when it reports itself writable; otherwise dir
            // stays null unless the next check applies.
            if (Environment.getExternalStorageDirectory().canWrite() == true) {
                dir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");
            }
            // From Android Q (API 29) on, the app-specific Documents folder on external storage
            // replaces the choice above, so the writable check only decides the folder on older
            // versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                dir = new File(this.context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");
            }
            // Reached only on pre-Q devices whose storage root is not writable.
            if (dir == null) {
                this.error = new IllegalStateException("External storage is not writable");
                return Boolean.FALSE;
            }
            // Make sure the download directory exists.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    this.error = new RuntimeException("Unable to create directory: " + dir);
                }
            } else if (!dir.isDirectory()) {
                this.error = new IllegalStateException("Download path is not a directory: " + dir);
                return Boolean.FALSE;
            }
            // The local file takes the remote file's name, and an existing file of that name is
            // truncated once the output stream opens.
            String path = dir + "/" + fileName;
            // Download the file. The client is asked before the local file is opened (a call's
            // target is evaluated before its argument), so a missing remote file leaves it as it is.
            client.a().b("/" + fileName).a(this.outputStream = new FileOutputStream(path));

        } catch (j_2 ex) {
            this.error = ex;
            return Boolean.FALSE;
        } catch (IOException ex) {
            this.error = ex;
            return Boolean.FALSE;
        }
        // Didn't fail!
        return Boolean.TRUE;
    }

    protected void finish(Boolean result) {
        this.progressDialog.setProgress(100);
        this.progressDialog.dismiss();

        // Both conditions are checked because error can be set even when download did not return
        // FALSE.
        if (result && this.error == null) {
            showToast(this.context.getResources().getString(R.string.dropbox_downloadSuccessfully));
            this.activity.refreshRoster(0);
        } else {
            // Couldn't download it: the cancel text, else the error, as UploadTask shows it.
            showToast(errorMessage != null ? errorMessage : this.error.toString());
        }
        // Called after either toast, so the activity learns the task ended whether it succeeded,
        // failed or was cancelled.
        this.activity.onDropboxTaskFinished();
    }

    protected void updateProgress(Long... progress) {
        // Rounds to the nearest percent: 2 of 3 gives 66.67 + 0.5, truncated to 67, and 1 of 3
        // gives 33.
        int percent = (int) (100.0 * (double) progress[0] / totalSize + 0.5);
        this.progressDialog.setProgress(percent);
    }

    /**
     * Runs on AsyncTask's worker thread; the params are ignored.
     */
    protected Object doInBackground(Object[] params) {
        return this.download();
    }

    protected void onPostExecute(Object result) {
        // Runs on the UI thread, so finish may touch the dialog and the activity.
        this.finish((Boolean) result);
    }

    protected void onProgressUpdate(Object[] progress) {
        this.updateProgress((Long[]) progress);
    }

}
