package com.renvetro.cam_coach_v2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;

/**
 * Starts the app with Robolectric as its host (README: mvn -q test -Dtest=StartApp): uses the camera
 * stand-in running on the port of R.string.str_camera_url, or starts one recording in MP4, binds
 * SelectorService as Android would, prints what the screen shows once a second and saves it to
 * target/screen.png. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Robolectric writes every broadcast it delivers to System.err
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        HttpServer camera = null;
        try {
            camera = CameraTestSupport.startCamera("CamMode=MonitorMP4Rec", "CamMotion=Recording");
        } catch (BindException e) {
            System.out.println("using the camera stand-in already running");
        }
        CameraTestSupport.setFreeStorage(4096);
        ServiceController<SelectorService> service = CameraTestSupport.bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int second = 1; second <= 5; second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(second + " s  action bar:" + describe(activity.getActionBar().getCustomView())
                    + "\n     screen:" + describe(activity.findViewById(android.R.id.content)));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.destroy();
        if (camera != null) camera.stop(0);
    }

    /** the shown views in layout order: texts, enabled state, icon levels */
    private static String describe(View view) {
        String ret = "";
        if (!view.isShown()) {
            return ret;
        } else if (view instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) view;
            ret = " [picker " + picker.getDisplayedValues()[picker.getValue()] + "]";
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) ret += describe(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            ret = " [" + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)") + "]";
        } else if (view instanceof ImageView) {
            ret = " [" + view.getClass().getSimpleName() + " " + ((ImageView) view).getDrawable().getLevel() + "]";
        }
        return ret;
    }
}
