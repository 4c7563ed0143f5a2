package com.renvetro.cam_coach_v2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renvetro.cam_coach_v2.platform.data.DataBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service polling the camera and broadcasting its status and tagging state
 */
public class SelectorService extends Service {

    /** Camera status broadcast, with a {@link DataBundle} under R.string.str_key_status */
    public static final String ACTION_STATUS = "com.renvetro.cam_coach_v2.ACTION_STATUS";
    /** Tagging state broadcast */
    public static final String ACTION_TAGGING_COMMAND_CHANGED = "com.renvetro.cam_coach_v2.ACTION_TAGGING_COMMAND_CHANGED";
    /** String[] extra: commands the camera accepts now */
    public static final String KEY_TAGGING_ENABLE_COMMANDS = "enable";
    /** int[] extra: tag ids the camera refuses now */
    public static final String KEY_TAGGING_DISABLE_PUTMK = "disable_putmk";
    /** tag id of "good" */
    static final int TID_GOOD = 60;
    /** tag id of "check" */
    static final int TID_CHECK = 10;

    /** thread of all camera I/O */
    private ScheduledExecutorService camera;
    /** tagging state is asked for while true */
    private volatile boolean tagging = false;

    /** polls the camera once */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            try {
                DataBundle status = new DataBundle();
                for (String line : request(SelectorService.this, "status").split("\n")) {
                    String[] pair = line.trim().split("=", 2);
                    if (pair.length == 2) status.put(pair[0], pair[1]);
                }
                sendBroadcast(new Intent(ACTION_STATUS).putExtra(getString(R.string.str_key_status), status));
                if (tagging) {
                    Intent intent = new Intent(ACTION_TAGGING_COMMAND_CHANGED);
                    intent.putExtra(KEY_TAGGING_ENABLE_COMMANDS, new String[0]);
                    intent.putExtra(KEY_TAGGING_DISABLE_PUTMK, new int[0]);
                    for (String line : request(SelectorService.this, "tagging").split("\n")) {
                        String[] pair = line.trim().split("=", 2);
                        String[] values = pair.length == 2 && !pair[1].isEmpty() ? pair[1].split(",") : new String[0];
                        if (pair[0].equals(KEY_TAGGING_ENABLE_COMMANDS)) {
                            intent.putExtra(KEY_TAGGING_ENABLE_COMMANDS, values);
                        } else if (pair[0].equals(KEY_TAGGING_DISABLE_PUTMK)) {
                            int[] tids = new int[values.length];
                            for (int i = 0; i < values.length; i++) tids[i] = Integer.parseInt(values[i].trim());
                            intent.putExtra(KEY_TAGGING_DISABLE_PUTMK, tids);
                        }
                    }
                    sendBroadcast(intent);
                }
            } catch (IOException | NumberFormatException e) {
                // camera not reachable now: asked again on the next poll
            }
        }
    };

    /** binder handed to clients */
    private final IBinder binder = new SelectorBinder();

    private class SelectorBinder extends Binder implements ISelectorService {
        @Override
        public void startTagging() {
            tagging = true;
        }

        @Override
        public void stopTagging() {
            tagging = false;
        }

        @Override
        public boolean setTaggingGood() {
            return putmk(TID_GOOD);
        }

        @Override
        public boolean setTaggingCheck() {
            return putmk(TID_CHECK);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        camera = Executors.newSingleThreadScheduledExecutor();
        camera.scheduleWithFixedDelay(poll, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        camera.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Put a tag on the running recording, on the camera's thread
     * @param tid tag id
     * @return true when the camera answered OK
     */
    private boolean putmk(final int tid) {
        try {
            return camera.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws IOException {
                    return "OK".equals(request(SelectorService.this, "putmk?tid=" + tid).trim());
                }
            }).get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * GET a path of the camera (base URL R.string.str_camera_url); not on the main thread
     * @return the answer's text
     */
    static String request(Context context, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(context, path, out);
        return out.toString("UTF-8");
    }

    /**
     * GET a path of the camera (base URL R.string.str_camera_url) into out; not on the main thread
     * @throws IOException also on an HTTP error
     */
    static void download(Context context, String path, OutputStream out) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(context.getString(R.string.str_camera_url) + path).openConnection();
        con.setConnectTimeout(3000);
        con.setReadTimeout(10000);
        try {
            InputStream in = con.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            con.disconnect();
        }
    }
}
