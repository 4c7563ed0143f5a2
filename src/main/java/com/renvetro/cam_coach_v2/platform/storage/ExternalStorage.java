package com.renvetro.cam_coach_v2.platform.storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage information
 */
public class ExternalStorage {

    /**
     * @return free space of external storage in MB, the unit of R.integer.int_download_capacity
     */
    public static long getSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
