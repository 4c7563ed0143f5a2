/*
 * Runs SelectorService against a local HTTP server on the port of the camera URL, and launches
 * MainActivity so that status and tagging broadcasts reach real views. Each test starts the server
 * with initial "key=value" status lines and waits on the main looper until the polled results
 * show. It then changes camera state through "set?" paths and checks that the action bar and the
 * remote buttons follow.
 */
package com.renvetro.cam_coach_v2;

import static com.renvetro.cam_coach_v2.CameraTestSupport.bindService;
import static com.renvetro.cam_coach_v2.CameraTestSupport.camera;
import static com.renvetro.cam_coach_v2.CameraTestSupport.startCamera;
import static com.renvetro.cam_coach_v2.CameraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SelectorService against the camera stand-in, bound as Android would */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {

    /**
     * Set by launch and released in tearDown, so every test must call launch first.
     */
    private HttpServer camera;
    private ServiceController<SelectorService> service;
    private ActivityController<MainActivity> controller;
    private CustomActionView bar;

    /**
     * The server must be up before the service, because the service's first poll runs with no
     * delay. The binding must be registered before setup resumes the activity.
     */
    private MainActivity launch(String... status) throws Exception {
        camera = startCamera(status);
        service = bindService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bar = (CustomActionView) controller.get().getActionBar().getCustomView();
        return controller.get();
    }

    @After
    public void tearDown() {
        // destroy runs onDestroy, which stops the polling executor; the server is then stopped
        // with no delay.
        service.destroy();
        camera.stop(0);
    }

    /**
     * setIndex on the icon views sets the image level, so the level read here equals the index
     * shown.
     */
    private int level(int id) {
        return ((ImageView) bar.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void statusReachesActionBarAndStartButton() throws Exception {
        final View start = launch("CamMode=MonitorMP4Rec", "CamMotion=Recording", "BatteryLevel=3")
                .findViewById(R.id.remocon_fragment_start_button);
        // Polls run on the executor thread, while the views change only once waitFor idles the
        // main looper.
        waitFor(start::isEnabled);
        assertEquals("MP4", ((TextView) bar.findViewById(R.id.custom_action_view_camera_setting_button)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.custom_action_view_camera_recstop_button).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.custom_action_view_camera_rec_button).getVisibility());
        assertEquals(1, level(R.id.custom_action_view_camera_rec_status));
        assertEquals(3, level(R.id.custom_action_view_camera_battery_status));
        // This expects the remains text "120" for the launched status.
        assertEquals("120", ((TextView) bar.findViewById(R.id.custom_action_view_camera_remains)).getText().toString());

        camera("set?CamMotion=Normal");
        waitFor(() -> !start.isEnabled());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.custom_action_view_camera_rec_button).getVisibility());
        assertEquals(0, level(R.id.custom_action_view_camera_rec_status));

        camera("set?AcExist=true");
        // With AcExist true the battery icon must reach level 6, even though BatteryLevel is still
        // 3.
        waitFor(() -> level(R.id.custom_action_view_camera_battery_status) == 6);
    }

    @Test
    public void taggingFollowsCamera() throws Exception {
        MainActivity activity = launch("CamMotion=Recording");
        final View good = activity.findViewById(R.id.remocon_fragment_good_button);
        final View check = activity.findViewById(R.id.remocon_fragment_check_button);
        waitFor(() -> good.isEnabled() && check.isEnabled());

        // Both buttons are off at once, before any poll, and the camera then lists tag 60
        // (TID_GOOD) as refused.
        good.performClick();
        assertFalse(good.isEnabled() || check.isEnabled());
        assertTrue(camera("tagging").contains("disable_putmk=60\n"));

        // After the main looper's clock moves on 5 s, check must come back while good stays off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(check::isEnabled);
        assertFalse(good.isEnabled());

        camera("set?CamMotion=Normal");
        waitFor(() -> !check.isEnabled());

        final List<String> received = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(SelectorService.ACTION_STATUS);
        filter.addAction(SelectorService.ACTION_TAGGING_COMMAND_CHANGED);
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        controller.pause();
        // a poll running while pausing may still report tagging: wait for two that began after it
        waitFor(() -> received.lastIndexOf(SelectorService.ACTION_STATUS) > received.indexOf(SelectorService.ACTION_STATUS));
        // Broadcasts from here on come from polls that started after the pause, so tagging must
        // read false in each of them.
        received.clear();
        waitFor(() -> received.size() >= 2);
        assertFalse(received.contains(SelectorService.ACTION_TAGGING_COMMAND_CHANGED));
    }
}
