/*
 * Uploads one local file to the remote client's root on a background thread, under a horizontal
 * progress dialog shown as soon as the task is built. upload records any failure as exception text
 * in errorText. Its Boolean result reaches finish on the UI thread, which closes the dialog, shows
 * a success or error toast and tells the activity the task has ended.
 */
package de.mivarix.MeinDienstplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import c.j_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import t.c0_2;

class UploadTask extends AsyncTask {
    private final k.a_2 client;
    private final ProgressDialog progressDialog;
    private final Context context;
    private String errorText = "";
    private MainActivity activity = null;
    private File file;
    private long fileLength;
    private Exception error;

    private String localPath;

    UploadTask(Context context, k.a_2 dropboxClient, String localPath, File file, MainActivity activity) {
        this.context = context;
        this.client = dropboxClient;
        this.localPath = localPath;
        this.file = file;
        // Read once, at construction.
        this.fileLength = file.length();
        this.activity = activity;

        // Create a progress dialog
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMax(100);
        this.progressDialog.setMessage(this.context.getResources().getString(R.string.dropbox_upload) + " " + this.file.getName());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setProgress(0);
        // The listener does nothing, so the button only closes the dialog, as AlertDialog buttons
        // do.
        this.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, this.context.getResources().getString(R.string.button_abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        this.progressDialog.show();
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(this.context, msg, Toast.LENGTH_LONG);
        error.show();
    }

    protected Boolean upload(String... params) {

        // A File's toString is its path, so this is localPath followed by that path: localPath
        // "/a/" and file "b" give "/a/b".
        String fillePath = this.localPath + this.file;
        new File(fillePath.toString());
        // The remote file takes the local file's last name segment and is placed at the remote
        // root.
        String remoteFileName = this.file.getName();

        // Note - this is not ensuring the name is a valid dropbox file name
        // Upload the file.
        try {
            FileInputStream inputStream = new FileInputStream(fillePath.toString());
            this.client.a().d("/" + remoteFileName).d(c0_2.d).b(inputStream);

        } catch (j_2 | IOException ex) {

            error = ex;

            // Success is judged by errorText staying empty, not by error.
            this.errorText = ex.toString();
        }
// if OK
        if (this.errorText.toString().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    protected void finish(Boolean result) {
        super.onPostExecute(result);

        this.progressDialog.setProgress(100);
        this.progressDialog.dismiss();

        // Failure shows the exception text captured in upload.
        if (result) {
            showToast(this.context.getResources().getString(R.string.dropbox_uploadSuccessfully));
        } else {
            // Couldn't upload it.
            showToast(this.errorText);
        }
        // Reached on success and failure alike.
        this.activity.onDropboxTaskFinished();
    }

    /**
     * Runs on AsyncTask's worker thread, and the params are ignored.
     */
    protected Object doInBackground(Object[] params) {
        return this.upload();
    }

    protected void onPostExecute(Object result) {
        this.finish((Boolean) result);
    }
}
