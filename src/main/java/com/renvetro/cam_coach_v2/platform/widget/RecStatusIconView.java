package com.renvetro.cam_coach_v2.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvetro.cam_coach_v2.R;

/**
 * Icon of the camera's recording status: 0 idle, 1 recording
 */
public class RecStatusIconView extends ImageView {

    public RecStatusIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.rec_status_icon);
    }

    /**
     * Select the picture
     * @param index
     */
    public void setIndex(int index) {
        setImageLevel(index);
    }
}
