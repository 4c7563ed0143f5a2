/*
 * Robolectric tests of starting and running a replay download. The first test adds replay rows
 * until one below the download limit. It then clicks MainActivity's start button with too little
 * storage, with exactly enough, and after one more replay, reading each refusal from the alert
 * dialog. The second test runs DownloadActivity against a camera HTTP server, first while it
 * reports recording and then after switching it to Normal, and checks the movies directory and the
 * provider rows.
 */
package com.renvetro.cam_coach_v2;

import static com.renvetro.cam_coach_v2.CameraTestSupport.app;
import static com.renvetro.cam_coach_v2.CameraTestSupport.camera;
import static com.renvetro.cam_coach_v2.CameraTestSupport.setFreeStorage;
import static com.renvetro.cam_coach_v2.CameraTestSupport.startCamera;
import static com.renvetro.cam_coach_v2.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starting a replay download and downloading it */
@RunWith(RobolectricTestRunner.class)
public class ReplayDownloadTest {

    /** the clips' paths in the order they were added */
    private static List<String> replayPaths() {
        List<String> ret = new ArrayList<String>();
        // Sorting by "_id" gives insertion order, so the list can be compared to an expected
        // order.
        Cursor cursor = app().getContentResolver().query(ReplayVideoProvider.CONTENT_URI, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) ret.add(cursor.getString(cursor.getColumnIndex(ReplayVideoProvider.COLUMN_PATH)));
        } finally {
            // Closed in finally so a failing column lookup does not leak the cursor.
            cursor.close();
        }
        return ret;
    }

    private static void addReplay() {
        ContentValues values = new ContentValues();
        // Each call adds another row with the same path; the tests use these rows only to raise
        // the replay count.
        values.put(ReplayVideoProvider.COLUMN_PATH, "clip");
        app().getContentResolver().insert(ReplayVideoProvider.CONTENT_URI, values);
    }

    private static CharSequence clickForDialog(View start) {
        start.performClick();
        // Runs the main looper so the dialog posted by the click is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed before the title check, so the screen is clear for the next click even if that
        // check fails.
        dialog.dismiss();
        assertEquals(app().getString(R.string.SS3030STjbwqmxyl), shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage();
    }

    @Test
    public void startChecksStorageAndReplayLimit() {
        // AsyncTasks now run on the calling thread, so their work is done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final int capacity = app().getResources().getInteger(R.integer.int_download_capacity);
        // Adds limit minus one rows: with a limit of 3, i takes 3 and 2, adding two.
        for (int i = app().getResources().getInteger(R.integer.int_download_limit); i > 1; i--) addReplay();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View start = activity.findViewById(R.id.remocon_fragment_start_button);
        ((NumberPicker) activity.findViewById(R.id.remocon_fragment_time_picker)).setValue(2);

        // One below the capacity must bring up the storage dialog; at exactly the capacity the
        // download starts.
        setFreeStorage(capacity - 1);
        assertEquals(app().getString(R.string.SS3030STanwidtbb), clickForDialog(start).toString());

        setFreeStorage(capacity);
        start.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        // Picker value 2 must map to a 15-second clip.
        assertEquals(15, started.getIntExtra(app().getString(R.string.str_key_video_length), 0));

        // This row brings the count up to the limit, so the next start is refused with the other
        // message.
        addReplay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.SS3030STnuvpjtew), clickForDialog(start).toString());
    }

    @Test
    public void downloadStoresClipOnlyWhileRecording() throws Exception {
        HttpServer camera = startCamera("CamMotion=Recording");
        try {
            Intent intent = new Intent(app(), DownloadActivity.class)
                    .putExtra(app().getString(R.string.str_key_video_length), 10);
            final Activity first = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
            // Polls until the activity finishes itself after its download.
            waitFor(first::isFinishing);
            File[] files = app().getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
            assertEquals(1, files.length);
            // One line per requested second is expected: 10 lines for a length of 10.
            assertEquals(10, Files.readAllLines(files[0].toPath()).size());
            assertEquals(Arrays.asList(files[0].getPath()), replayPaths());

            // Once the camera is not recording, a second download must leave both the file count
            // and the row count at 1.
            camera("set?CamMotion=Normal");
            final Activity second = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
            waitFor(second::isFinishing);
            assertEquals(1, app().getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles().length);
            assertEquals(1, replayPaths().size());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            camera.stop(0);
        }
    }
}
