/*
 * Runs the backup dialog's cloud upload and download against a temporary folder set as the
 * cloud.root system property, so the remote copy is a plain file the test can read. start seeds
 * one user with one duty and closes that RosterDatabase before the activity opens the same
 * database. It also clears the stored token and makes AsyncTasks run at once on the calling
 * thread. cloudButton plays the sign-in round trip by pausing and resuming the activity. The tests
 * then compare the local backup with the remote file and count duty rows after a restore.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import app.roster.RosterDatabase;
import app.roster.TimeTotals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void start() throws Exception {
        System.setProperty("cloud.root", cloud.getRoot().getPath());
        auth.TokenStore.setToken(null);
        RosterDatabase db = new RosterDatabase(RuntimeEnvironment.getApplication());
        db.insertUser("Anna");
        db.insertDefaultShifts();
        db.insertDuty("2026.03.05", 1, 1, new TimeTotals(0, 7, 50), "frueh", 0);
        db.close();
        // Runnable::run executes each AsyncTask on the thread that starts it, so its work is done
        // by the time execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        licence();
    }

    private void licence() throws Exception {
        Field f = MainActivity.class.getDeclaredField("advancedMenu");
        f.setAccessible(true);
        f.setBoolean(a, true);
    }

    /** Clicks a button of the backup dialog; the sign-in it starts comes back as the user's return to the app. */
    private void cloudButton(int button) {
        // item7 opens the backup dialog only because licence() has set advancedMenu.
        shadowOf(a).clickMenuItem(R.id.item7);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        // This second idle runs what the resume posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File localBackup() {
        // Dienstplan/Dienstplan.dplan under the app's external Documents folder, the local backup
        // file.
        return new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Dienstplan/Dienstplan.dplan");
    }

    private int duties() {
        RosterDatabase db = new RosterDatabase(a);
        int n = db.getAllDuties().size();
        db.close();
        return n;
    }

    @Test
    public void backupToCloudThenRestoreFromCloud() throws Exception {
        cloudButton(R.id.button_backupdropbox);
        File remote = new File(cloud.getRoot(), "Dienstplan.dplan");
        // The upload copies the local backup byte for byte to the cloud root.
        assertArrayEquals(Files.readAllBytes(localBackup().toPath()), Files.readAllBytes(remote.toPath()));
        assertEquals(a.getString(R.string.dropbox_uploadSuccessfully), ShadowToast.getTextOfLatestToast());

        // With the local copy and the only duty both deleted, only a download can bring either of
        // them back.
        localBackup().delete();
        RosterDatabase db = new RosterDatabase(a);
        db.deleteDutyOnDate("2026.03.05", 1);
        db.close();
        assertEquals(0, duties());
        cloudButton(R.id.button_restoredropbox);
        assertEquals(1, duties());
        // The download also writes the local backup file again, with the remote file's size.
        assertEquals(remote.length(), localBackup().length());
    }

    @Test
    public void restoreWithNoFileInTheCloudShowsTheErrorAndEnds() throws Exception {
        cloudButton(R.id.button_backup);   // a local backup only
        long local = localBackup().length();
        cloudButton(R.id.button_restoredropbox);
        // The error toast names the missing remote path.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/Dienstplan.dplan"));
        // busy is private, so reflection reads it; false shows the end callback ran even though
        // the download failed.
        Field busy = MainActivity.class.getDeclaredField("busy");
        busy.setAccessible(true);
        assertFalse(busy.getBoolean(a));   // onDropboxTaskFinished ran
        // A failed download leaves both the local backup and the duty untouched.
        assertEquals(local, localBackup().length());
        assertEquals(1, duties());
    }
}
