/*
 * Launcher activity that puts a CustomActionView into the action bar as its custom view and adds a
 * RemoconFragment as content. While resumed, it passes each camera status broadcast to that view.
 * The view reports menu choices back through onClickAction, which writes the chosen setting into
 * the same view.
 */
package com.renvetro.cam_coach_v2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvetro.cam_coach_v2.platform.data.DataBundle;

/**
 * Launcher: camera status in the action bar, the remote control as content
 */
public class MainActivity extends Activity implements CustomActionView.OnClickAction {

    /** action bar view */
    private CustomActionView actionView;

    /** camera status to the action bar */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SelectorService sends its DataBundle under this same string key.
            DataBundle status = intent.getParcelableExtra(getString(R.string.str_key_status));
            actionView.setCameraStatus(status);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        actionView = new CustomActionView(bar.getThemedContext());
        actionView.setOnClickActoinListener(this);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(actionView);
        // On recreation the fragment manager restores the earlier RemoconFragment, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new RemoconFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so each registration is matched by exactly
        // one unregister.
        registerReceiver(statusReceiver, actionView.getIntentFilter());
    }

    @Override
    public void onPause() {
        unregisterReceiver(statusReceiver);
        super.onPause();
    }

    /** {@inheritDoc} applies the menus' choices */
    @Override
    public void onClickAction(int action) {
        if (action == CustomActionView.ACTION_SETTING_MP4) {
            actionView.setCameraSettingId(CustomActionView.CAMERA_SETTING_MP4);
        } else if (action == CustomActionView.ACTION_SETTING_AVCHD) {
            actionView.setCameraSettingId(CustomActionView.CAMERA_SETTING_AVCHD);
        } else if (action >= CustomActionView.ACTION_SELFCHECK_5 && action <= CustomActionView.ACTION_SELFCHECK_40) {
            actionView.setSelfcheckTimeIndex(action - CustomActionView.ACTION_SELFCHECK_5);
        }
    }
}
