package com.renvetro.cam_coach_v2.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvetro.cam_coach_v2.R;

/**
 * Icon of the camera's battery levels 0-5, 6 = AC adapter
 */
public class BatteryIconView extends ImageView {

    public BatteryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.battery_icon);
    }

    /**
     * Select the picture
     * @param index
     */
    public void setIndex(int index) {
        setImageLevel(index);
    }
}
