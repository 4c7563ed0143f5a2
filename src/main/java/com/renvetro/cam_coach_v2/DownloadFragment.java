/*
 * Shows only a progress bar while a background thread GETs "video?length=N" from the camera into a
 * new mp4 in the app's external Movies directory. The thread then records the file's path through
 * ReplayVideoProvider and finishes the hosting activity on the UI thread. The clip length comes
 * from the fragment's arguments. The activity finishes whether or not the clip was saved, and a
 * file whose path was not recorded is deleted.
 */
package com.renvetro.cam_coach_v2;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fragment downloading the last seconds of the recording as a replay clip, then finishing its activity
 */
public class DownloadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are captured before the thread starts, so the worker needs no fragment calls; the
        // application context serves the files, the network and the resolver.
        final Activity activity = getActivity();
        final Context context = activity.getApplicationContext();
        final int length = getArguments().getInt(getString(R.string.str_key_video_length));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The millisecond timestamp keeps each clip's name distinct.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "replay_" + System.currentTimeMillis() + ".mp4");
                boolean done = false;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        SelectorService.download(context, "video?length=" + length, out);
                    } finally {
                        out.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put(ReplayVideoProvider.COLUMN_PATH, file.getPath());
                    // The provider returns null when its table insert fails, which leaves done
                    // false.
                    done = context.getContentResolver().insert(ReplayVideoProvider.CONTENT_URI, values) != null;
                } catch (IOException e) {
                    // no clip: the partial file goes, the activity finishes all the same
                }
                // Covers both a thrown IOException and a refused insert.
                if (!done) {
                    file.delete();
                }
                // finish() must run on the UI thread, not on this worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
