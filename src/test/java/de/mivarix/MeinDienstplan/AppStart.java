/*
 * Boots MainActivity through a launcher intent under Robolectric's native graphics mode and saves
 * a PNG of its whole window. Before the start it registers CalendarProviderStub under the calendar
 * authority with one calendar and grants the calendar and storage permissions. The activity
 * therefore starts as it would for a user who has granted them. The absolute path of the image is
 * printed so it can be found.
 */
package de.mivarix.MeinDienstplan;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract.Calendars;
import android.view.View;

import calendar.CalendarProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as the launcher does, renders its first screen to target/screens/main.png. Not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // the device's calendar provider, with one calendar, as on a phone
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        // One calendar row is inserted through the application's content resolver, which is the
        // resolver MainActivity uses when it queries Calendars.
        ContentValues cal = new ContentValues();
        cal.put(Calendars.CALENDAR_DISPLAY_NAME, "Dienst");
        cal.put(Calendars.ACCOUNT_NAME, "me@example");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calendars.CONTENT_URI, cal);
        // the runtime permissions a user grants
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("de.mivarix.MeinDienstplan", MainActivity.class.getName());
        // setup() runs the lifecycle from create through resume and makes the window visible, so
        // the decor view has been laid out before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView().getRootView();
        // Math.max keeps both sides at least 1 pixel, because createBitmap throws on a zero width
        // or height, which a view that was never measured would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // mkdirs creates target/screens on the first run; without it the FileOutputStream would
        // fail.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The lossless PNG format ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
