/*
 * Hosts a single download fragment in the content area, creating it only once and passing the
 * launching intent's extras to it as arguments; the back key does nothing.
 */
package com.renvetro.cam_coach_v2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity hosting the download fragment
 */
public class DownloadActivity extends Activity {

    /** TAG for debug */
    private static final String TAG = "DownloadActivity";
    /** debug use flag */
    private static final boolean D = false;

    /** Fragment for use */
    private Fragment fragment;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager manager = getFragmentManager();
        // Looking the fragment up by tag first keeps a recreated activity from adding a second
        // copy over the one the fragment manager restored.
        fragment = manager.findFragmentByTag(getString(R.string.str_fragment_download));

        Intent intent = getIntent();

        if (fragment == null) {
            fragment = Fragment.instantiate(this, DownloadFragment.class.getName());
            if (intent != null) {
                Bundle extras = intent.getExtras();
                // Extras may be null, in which case the fragment gets null arguments.
                fragment.setArguments(extras);
            }
            manager.beginTransaction().add(android.R.id.content, fragment, getString(R.string.str_fragment_download)).commit();
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // back key is ignored
    }

}
