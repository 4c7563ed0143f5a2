package com.renvetro.cam_coach_v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import stubs.CameraStub;

/** The host's part in tests: the camera stand-in, the service binding, storage and waiting */
class CameraTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** starts the stand-in on the port of R.string.str_camera_url */
    static HttpServer startCamera(String... status) throws Exception {
        return CameraStub.start(Uri.parse(app().getString(R.string.str_camera_url)).getPort(), status);
    }

    /** GET from the camera */
    static String camera(String path) throws Exception {
        return SelectorService.request(app(), path);
    }

    /** creates SelectorService and lets bindService reach it, as Android would */
    static ServiceController<SelectorService> bindService() {
        ServiceController<SelectorService> service = Robolectric.buildService(SelectorService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SelectorService.class), service.get().onBind(null));
        return service;
    }

    /** free external storage in MB */
    static void setFreeStorage(int megabytes) {
        int blocks = megabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** runs the main looper until the condition holds, 10 s at most */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
