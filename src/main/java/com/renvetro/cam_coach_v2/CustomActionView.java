/*
 * Inflates a camera control bar, keeps its child views in fields, and turns taps on those views
 * and on two popup menus into integer action codes for one OnClickAction listener. setCameraStatus
 * takes a DataBundle and compares it with the last stored copy, so a repeated identical bundle
 * changes nothing. A changed bundle drives the mode label, record buttons, record icon,
 * remaining-media text and battery icon. The setCamera* and setBackGround methods choose which
 * areas show. setCameraSettingId and setSelfcheckTimeIndex store the values the popups mark as
 * checked, and a menu pick only notifies the listener.
 */
package com.renvetro.cam_coach_v2;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvetro.cam_coach_v2.platform.data.DataBundle;
import com.renvetro.cam_coach_v2.platform.widget.BatteryIconView;
import com.renvetro.cam_coach_v2.platform.widget.RecStatusIconView;

/**
 * Custom view with camera controls and status
 */
public class CustomActionView extends FrameLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /** Debug Flag */
    private static final boolean D = false;
    /** TAG for debug */
    private static final String TAG = "CustomActionView";
    /** Replay edit */
    public static final int ACTION_EDIT = 14;
    /** Rec Start */
    public static final int ACTION_START_REC = 0;
    /** Rec Stop */
    public static final int ACTION_STOP_REC = 1;
    /** Help */
    public static final int ACTION_HELP = 3;
    /** Camera mode changed to AVCHD */
    public static final int ACTION_SETTING_AVCHD = 4;
    /** Camera mode changed to MP4 */
    public static final int ACTION_SETTING_MP4 = 5;
    /** Self check time changed to 5 sec */
    public static final int ACTION_SELFCHECK_5 = 6;
    /** Self check time changed to 10 sec */
    public static final int ACTION_SELFCHECK_10 = 7;
    /** Self check time changed to 15 sec */
    public static final int ACTION_SELFCHECK_15 = 8;
    /** Self check time changed to 20 sec */
    public static final int ACTION_SELFCHECK_20 = 9;
    /** Self check time changed to 25 sec */
    public static final int ACTION_SELFCHECK_25 = 10;
    /** Self check time changed to 30 sec */
    public static final int ACTION_SELFCHECK_30 = 11;
    /** Self check time changed to 35 sec */
    public static final int ACTION_SELFCHECK_35 = 12;
    /** Self check time changed to 40 sec */
    public static final int ACTION_SELFCHECK_40 = 13;

    /** Camera setting AVCHD */
    public static final int CAMERA_SETTING_AVCHD = 1;
    /** Camera setting MP4 */
    public static final int CAMERA_SETTING_MP4 = 0;
    /** Camera default setting */
    public static final int CAMERA_SETTING_DEF = CAMERA_SETTING_AVCHD;

    /** Self check setting 5 sec */
    public static final int SELFCHECK_SETTING_5 = 0;
    /** Self check setting 10 sec */
    public static final int SELFCHECK_SETTING_10 = 1;
    /** Self check setting 15 sec */
    public static final int SELFCHECK_SETTING_15 = 2;
    /** Self check setting 20 sec */
    public static final int SELFCHECK_SETTING_20 = 3;
    /** Self check setting 25 sec */
    public static final int SELFCHECK_SETTING_25 = 4;
    /** Self check setting 30 sec */
    public static final int SELFCHECK_SETTING_30 = 5;
    /** Self check setting 35 sec */
    public static final int SELFCHECK_SETTING_35 = 6;
    /** Self check setting 40 sec */
    public static final int SELFCHECK_SETTING_40 = 7;
    /** Self check default setting */
    public static final int SELFCHECK_SETTING_DEF = SELFCHECK_SETTING_5;

    /** seconds unit label */
    private final String STR_SECOND;
    /** MP4 mode label */
    private final String STR_MODE_MP4;
    /** AVCHD mode label */
    private final String STR_MODE_AVCHD;

    /** self check time values */
    private static final String[] SELFCHECK_VALUES = {
        "5",
        "10",
        "15",
        "20",
        "25",
        "30",
        "35",
        "40"
    };

    /** self check id */
    private static final int[] SELFCHECK_ID = {
        R.id.selfcheck_setting_menu_5,
        R.id.selfcheck_setting_menu_10,
        R.id.selfcheck_setting_menu_15,
        R.id.selfcheck_setting_menu_20,
        R.id.selfcheck_setting_menu_25,
        R.id.selfcheck_setting_menu_30,
        R.id.selfcheck_setting_menu_35,
        R.id.selfcheck_setting_menu_40
    };

    /** last camera status data */
    private final DataBundle status = new DataBundle();
    /** Context */
    private final Context context;
    /** replay edit button */
    private View replayEditButton;
    /** self-check button */
    private View selfCheckButton;
    /** help button */
    private View helpButton;
    /** camera unused area */
    private View cameraUnusedBase;
    /** camera used area */
    private View cameraUsedBase;
    /** camera setting button (MP4/AVCHD) */
    private View cameraSettingButton;
    /** camera recording start button */
    private View recStartButton;
    /** camera recording stop button */
    private View recStopButton;
    /** recording status icon */
    private RecStatusIconView statusIcon;
    /** Battery status icon */
    private BatteryIconView batteryIcon;
    /** Remains text */
    private TextView remainsText;
    /** Camera mode Setting (MP4 or AVCHD) */
    private int cameraSettingId;
    /** Self check setting */
    private int selfcheckSettingId;

    /**
     * Callback for listener
     */
    public interface OnClickAction {
        /**
         * Notification to listener
         * @param action
         */
        void onClickAction(int action);
    }
    /** Callback listener */
    private OnClickAction listener;

    /**
     * CONSTRUCTOR
     * @param context
     */
    public CustomActionView(Context context) {
        super(context);

        this.context = context;
        // All three constructors run the same steps, and the label strings must be loaded before
        // init because init ends with setSelfcheckTimeIndex, which appends STR_SECOND to the
        // button text; every "**" is stripped from that resource text first.
        STR_SECOND = getContext().getResources().getString(R.string.SS3030STaouitnpf).replace("**", "");
        STR_MODE_MP4 = getContext().getResources().getString(R.string.SS3030STcdovpwjo);
        STR_MODE_AVCHD = getContext().getResources().getString(R.string.SS3030STbfuwjwgc);
        cameraSettingId = CAMERA_SETTING_DEF;
        selfcheckSettingId = SELFCHECK_SETTING_DEF;
        listener = null;
        // init must run last: it inflates the layout and fills the view fields that every other
        // method reads.
        init();
    }

    /**
     * CONSTRUCTOR
     * @param context
     * @param attrs
     */
    public CustomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Same order as the one-argument constructor: strings first, then defaults, then init.
        STR_SECOND = getContext().getResources().getString(R.string.SS3030STaouitnpf).replace("**", "");
        STR_MODE_MP4 = getContext().getResources().getString(R.string.SS3030STcdovpwjo);
        STR_MODE_AVCHD = getContext().getResources().getString(R.string.SS3030STbfuwjwgc);
        cameraSettingId = CAMERA_SETTING_DEF;
        selfcheckSettingId = SELFCHECK_SETTING_DEF;
        listener = null;
        init();
    }

    /**
     * CONSTRUCTOR
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CustomActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // Same order again, so all three construction paths leave the view in the same starting
        // state.
        STR_SECOND = getContext().getResources().getString(R.string.SS3030STaouitnpf).replace("**", "");
        STR_MODE_MP4 = getContext().getResources().getString(R.string.SS3030STcdovpwjo);
        STR_MODE_AVCHD = getContext().getResources().getString(R.string.SS3030STbfuwjwgc);
        cameraSettingId = CAMERA_SETTING_DEF;
        selfcheckSettingId = SELFCHECK_SETTING_DEF;
        listener = null;
        init();
    }

    /**
     * Set Listener
     * @param listener
     */
    public void setOnClickActoinListener(OnClickAction listener) {
        // Only one listener is kept; passing null stops all callbacks, since onClick and
        // onMenuItemClick both check for null before calling it.
        this.listener = listener;
    }

    /**
     * Set camera setting id
     * @param id {@link #CAMERA_SETTING_MP4} or {@link #CAMERA_SETTING_AVCHD}
     */
    public void setCameraSettingId(int id) {
        // Any id other than the two known values falls back to CAMERA_SETTING_DEF (AVCHD), e.g. 7
        // stores 1; the stored id only decides which item showCameraSettingMenu marks as checked,
        // and no view changes here.
        switch (id) {
        case CAMERA_SETTING_AVCHD:
        case CAMERA_SETTING_MP4:
            cameraSettingId = id;
            break;
        default:
            cameraSettingId = CAMERA_SETTING_DEF;
            break;
        }
    }

    /**
     * Set self-check time
     * @param index
     */
    public void setSelfcheckTimeIndex(int index) {
        // Indexes outside 0..7 fall back to SELFCHECK_SETTING_DEF, which keeps the
        // SELFCHECK_VALUES lookup below in range; e.g. 9 stores 0.
        switch (index) {
        case SELFCHECK_SETTING_5:
        case SELFCHECK_SETTING_10:
        case SELFCHECK_SETTING_15:
        case SELFCHECK_SETTING_20:
        case SELFCHECK_SETTING_25:
        case SELFCHECK_SETTING_30:
        case SELFCHECK_SETTING_35:
        case SELFCHECK_SETTING_40:
            selfcheckSettingId = index;
            break;
        default:
            selfcheckSettingId = SELFCHECK_SETTING_DEF;
            break;
        }

        // The stored index picks the number: index 3 gives "20" followed by STR_SECOND, and a
        // rejected index 9 gives "5" followed by STR_SECOND.
        String second = SELFCHECK_VALUES[selfcheckSettingId] + STR_SECOND;

        // Text is written only when the self-check view is a TextView; otherwise the index is
        // still stored for the popup menu.
        if(selfCheckButton instanceof TextView){
            ((TextView) selfCheckButton).setText(second);
        }
    }

    public void setSelfcheckTime() {
    }

    /**
     * Camera Infomation
     * @param data
     */
    public void setCameraStatus(DataBundle data) {
        // This step runs before the equality check, so it happens on every call, even when the
        // bundle matches the stored status.
        if(null != cameraSettingButton)
        {
            if(cameraSettingButton.getVisibility() != View.INVISIBLE)
            {
                cameraSettingButton.setVisibility(View.VISIBLE);
            }
        }

        // A bundle equal to the one held in status skips all view updates below; a differing one
        // is put into status first, so the next identical bundle is ignored.
        if(data.equals(status) == false)
        {
            status.putAll(data);

            String cammotion = data.getString("CamMotion");
            String cammode = data.getString("CamMode");

            // With no CamMode entry the mode label and record controls keep their previous state,
            // while remains and battery below are still updated.
            if(cammode != null)
            {
                // Once a CamMode is present the button is forced visible, even if it was INVISIBLE
                // before.
                if(cameraSettingButton.getVisibility() != View.VISIBLE)
                {
                    cameraSettingButton.setVisibility(View.VISIBLE);
                }

                if(cameraSettingButton instanceof TextView){
                    // "Monitor" shows the AVCHD label and "MonitorMP4Rec" the MP4 label; any other
                    // mode clears the label and hides both record buttons and the status icon.
                    if(cammode.equals("Monitor")){
                        ((TextView) cameraSettingButton).setText(STR_MODE_AVCHD);

                        // CamMotion picks the controls: "Normal" shows start with icon index 0,
                        // "Recording" shows stop with icon index 1, anything else hides all three;
                        // a null CamMotion leaves them as they were.
                        if(cammotion != null)
                        {
                            if(cammotion.equals("Normal"))
                            {
                                recStartButton.setVisibility(View.VISIBLE);

                                recStopButton.setVisibility(View.INVISIBLE);

                                statusIcon.setVisibility(View.VISIBLE);
                                statusIcon.setIndex(0);
                            }
                            else if(cammotion.equals("Recording"))
                            {
                                recStartButton.setVisibility(View.INVISIBLE);

                                recStopButton.setVisibility(View.VISIBLE);

                                statusIcon.setVisibility(View.VISIBLE);
                                statusIcon.setIndex(1);
                            }
                            else
                            {
                                recStartButton.setVisibility(View.INVISIBLE);

                                recStopButton.setVisibility(View.INVISIBLE);

                                statusIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    else if (cammode.equals("MonitorMP4Rec")){
                        ((TextView) cameraSettingButton).setText(STR_MODE_MP4);

                        if(cammotion != null)
                        {
                            if(cammotion.equals("Normal"))
                            {
                                recStartButton.setVisibility(View.VISIBLE);

                                recStopButton.setVisibility(View.INVISIBLE);

                                statusIcon.setVisibility(View.VISIBLE);
                                statusIcon.setIndex(0);

                                // Only the MP4 branch drives the setting button's enabled state:
                                // it can be tapped in "Normal" and is disabled while recording or
                                // in any other motion; the Monitor branch never changes it.
                                cameraSettingButton.setEnabled(true);
                            }
                            else if(cammotion.equals("Recording"))
                            {
                                recStartButton.setVisibility(View.INVISIBLE);

                                recStopButton.setVisibility(View.VISIBLE);

                                statusIcon.setVisibility(View.VISIBLE);
                                statusIcon.setIndex(1);

                                cameraSettingButton.setEnabled(false);
                            }
                            else
                            {
                                recStartButton.setVisibility(View.INVISIBLE);

                                recStopButton.setVisibility(View.INVISIBLE);

                                statusIcon.setVisibility(View.INVISIBLE);

                                cameraSettingButton.setEnabled(false);
                            }
                        }
                    }
                    else
                    {
                        ((TextView) cameraSettingButton).setText("");

                        recStopButton.setVisibility(View.INVISIBLE);

                        recStartButton.setVisibility(View.INVISIBLE);

                        statusIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Remaining-media text is shown exactly as received, and left untouched when the entry
            // is missing.
            String remains = data.getString("MediaRemains");
            if(remains != null)
            {
                if(remainsText.getVisibility() != View.VISIBLE)
                {
                    remainsText.setVisibility(View.VISIBLE);
                }

                remainsText.setText(remains);
            }

            // The battery icon is made visible on every changed bundle; with AC present index 6 is
            // used, otherwise BatteryLevel is passed through unchanged as the icon index, e.g.
            // level 3 shows index 3.
            final boolean isAcExist = data.getBool("AcExist");
            if(batteryIcon.getVisibility() != View.VISIBLE)
            {
                batteryIcon.setVisibility(View.VISIBLE);
            }
            if(isAcExist){
                // AC adapter icon
                batteryIcon.setIndex(6);
            }
            else
            {
                final int level = data.getInt("BatteryLevel");
                batteryIcon.setIndex(level);
            }
        }
    }

    /**
     * Hide camera areas
     */
    public void setBackGround() {
        // Hides both camera areas and the self-check button; the replay edit, setting and help
        // buttons keep their visibility.
        if(null != cameraUnusedBase)
        {
            cameraUnusedBase.setVisibility(View.INVISIBLE);
        }
        if(null != cameraUsedBase)
        {
            cameraUsedBase.setVisibility(View.INVISIBLE);
        }
        if(null != selfCheckButton)
        {
            selfCheckButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the unused-camera area and hides the used area, the self-check and the setting
     * buttons; the replay edit button follows replayEnabled.
     */
    public void setCameraUnused(boolean replayEnabled) {
        if(null != cameraUnusedBase)
        {
            cameraUnusedBase.setVisibility(View.VISIBLE);
        }
        if(null != cameraUsedBase)
        {
            cameraUsedBase.setVisibility(View.INVISIBLE);
        }
        if(null != selfCheckButton)
        {
            selfCheckButton.setVisibility(View.INVISIBLE);
        }
        if(null != cameraSettingButton)
        {
            cameraSettingButton.setVisibility(View.INVISIBLE);
        }
        if(replayEnabled){
            if(null != replayEditButton)
            {
                replayEditButton.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(null != replayEditButton)
            {
                replayEditButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * When self is true the self-check button shows and replay edit is hidden whatever
     * replayEnabled says; otherwise self-check is hidden and replay edit follows replayEnabled.
     * The setting button's visibility is not touched here.
     */
    public void setCameraUsed(boolean self, boolean replayEnabled) {
        if(null != cameraUnusedBase)
        {
            cameraUnusedBase.setVisibility(View.INVISIBLE);
        }
        if(null != cameraUsedBase)
        {
            cameraUsedBase.setVisibility(View.VISIBLE);
        }
        if(self){
            if(null != selfCheckButton)
            {
                selfCheckButton.setVisibility(View.VISIBLE);
            }
            if(null != replayEditButton)
            {
                replayEditButton.setVisibility(View.INVISIBLE);
            }
        }
        else{
            if(replayEnabled){
                if(null != selfCheckButton)
                {
                    selfCheckButton.setVisibility(View.INVISIBLE);
                }
                if(null != replayEditButton)
                {
                    replayEditButton.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(null != selfCheckButton)
                {
                    selfCheckButton.setVisibility(View.INVISIBLE);
                }
                if(null != replayEditButton)
                {
                    replayEditButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Gives the same visibility result as setBackGround: both camera areas and the self-check
     * button hidden, other buttons unchanged.
     */
    public void setCameraNotConnected() {
        if(null != cameraUnusedBase)
        {
            cameraUnusedBase.setVisibility(View.INVISIBLE);
        }
        if(null != cameraUsedBase)
        {
            cameraUsedBase.setVisibility(View.INVISIBLE);
        }
        if(null != selfCheckButton)
        {
            selfCheckButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only the enabled state, not visibility, so a hidden button stays hidden.
     */
    public void setReplayEditEnabled(boolean enabled) {
        if(null != replayEditButton)
        {
            replayEditButton.setEnabled(enabled);
        }
    }

    /**
     * get filter (register to {@link SelectorService})
     * @return intent filter
     */
    public IntentFilter getIntentFilter() {
        // The filter holds the single SelectorService.ACTION_STATUS action, so a receiver
        // registered with it receives only broadcasts carrying that action.
        IntentFilter ret = new IntentFilter();
        ret.addAction(SelectorService.ACTION_STATUS);
        return ret;
    }

    /** {@inheritDoc} callback */
    @Override
    public void onClick(View v) {
        // Views without an action, including the self-check and camera setting buttons that open
        // their menus, still reach the listener with -1, so listeners must ignore -1.
        int action = -1;
        switch (v.getId()) {
        case R.id.custom_action_view_selfcheck_button:
            showSelfcheckSettingMenu();
            break;
        case R.id.custom_action_view_camera_setting_button:
            showCameraSettingMenu();
            break;
        case R.id.custom_action_view_replay_edit_button:
            action = ACTION_EDIT;
            break;
        case R.id.custom_action_view_help_button:
            action = ACTION_HELP;
            break;
        case R.id.custom_action_view_camera_rec_button:
            action = ACTION_START_REC;
            break;
        case R.id.custom_action_view_camera_recstop_button:
            action = ACTION_STOP_REC;
            break;
        default:
            break;
        }
        if (null != listener) {
            listener.onClickAction(action);
        }
    }

    /** {@inheritDoc} callback */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The click is always reported as handled, and unmatched items reach the listener as -1.
        // Neither stored setting is updated here, so the checked mark in the next popup changes
        // only after the host calls the matching setter.
        boolean ret = true;
        int action = -1;
        switch (item.getItemId()) {

        case R.id.camera_setting_menu_mp4:
            action = ACTION_SETTING_MP4;
            break;

        case R.id.camera_setting_menu_avchd:
            action = ACTION_SETTING_AVCHD;
            break;

        case R.id.selfcheck_setting_menu_5:
            action = ACTION_SELFCHECK_5;
            break;

        case R.id.selfcheck_setting_menu_10:
            action = ACTION_SELFCHECK_10;
            break;

        case R.id.selfcheck_setting_menu_15:
            action = ACTION_SELFCHECK_15;
            break;

        case R.id.selfcheck_setting_menu_20:
            action = ACTION_SELFCHECK_20;
            break;

        case R.id.selfcheck_setting_menu_25:
            action = ACTION_SELFCHECK_25;
            break;

        case R.id.selfcheck_setting_menu_30:
            action = ACTION_SELFCHECK_30;
            break;

        case R.id.selfcheck_setting_menu_35:
            action = ACTION_SELFCHECK_35;
            break;

        case R.id.selfcheck_setting_menu_40:
            action = ACTION_SELFCHECK_40;
            break;

        default:
            break;
        }
        if (null != listener) {
            listener.onClickAction(action);
        }
        return ret;
    }

    /**
     * object initialize<br/>
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this FrameLayout the parent, so the findViewById calls below
        // search the inflated children.
        inflater.inflate(R.layout.custom_action_view, this, true);
        LinearLayout group = findViewById(R.id.custom_action_view_base);
        // Divider padding is given in pixels.
        group.setDividerPadding(16);
        replayEditButton = findViewById(R.id.custom_action_view_replay_edit_button);
        selfCheckButton = findViewById(R.id.custom_action_view_selfcheck_button);
        helpButton = findViewById(R.id.custom_action_view_help_button);
        cameraUnusedBase = findViewById(R.id.custom_action_view_camera_unused);
        cameraUsedBase = findViewById(R.id.custom_action_view_camera_used);
        cameraSettingButton = findViewById(R.id.custom_action_view_camera_setting_button);
        recStartButton = findViewById(R.id.custom_action_view_camera_rec_button);
        recStopButton = findViewById(R.id.custom_action_view_camera_recstop_button);
        statusIcon = findViewById(R.id.custom_action_view_camera_rec_status);
        batteryIcon = findViewById(R.id.custom_action_view_camera_battery_status);
        remainsText = findViewById(R.id.custom_action_view_camera_remains);

        // Six buttons route taps to onClick, while the status icon, battery icon and remains text
        // get no listener; these calls rely on the layout holding all six ids, since the results
        // are not null-checked.
        replayEditButton.setOnClickListener(this);
        selfCheckButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        cameraSettingButton.setOnClickListener(this);
        recStopButton.setOnClickListener(this);
        recStartButton.setOnClickListener(this);

        // Shows the default label, "5" followed by STR_SECOND, right after inflation.
        setSelfcheckTimeIndex(SELFCHECK_SETTING_DEF);
    }

    private void showCameraSettingMenu() {
        // A new popup is built on each tap, so its checked item reflects the cameraSettingId
        // stored at that moment.
        PopupMenu pop = new PopupMenu(context, cameraSettingButton);
        Menu menu = pop.getMenu();
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.camera_setting_menu, menu);
        pop.setOnMenuItemClickListener(this);
        MenuItem item = null;
        // A value other than MP4 or AVCHD would leave item null and nothing checked;
        // setCameraSettingId only ever stores one of the two.
        switch (cameraSettingId) {
        case CAMERA_SETTING_MP4:
            item = menu.findItem(R.id.camera_setting_menu_mp4);
            break;

        case CAMERA_SETTING_AVCHD:
            item = menu.findItem(R.id.camera_setting_menu_avchd);
            break;
        default:
            break;
        }
        if (null != item) {
            item.setChecked(true);
        }
        pop.show();
    }

    private void showSelfcheckSettingMenu() {
        // A fresh popup per tap, built the same way as the camera setting menu, with this view as
        // listener.
        PopupMenu pop = new PopupMenu(context, selfCheckButton);
        Menu menu = pop.getMenu();
        MenuInflater inflater = pop.getMenuInflater();
        inflater.inflate(R.menu.selfcheck_setting_menu, menu);
        pop.setOnMenuItemClickListener(this);

        MenuItem item = null;

        // prefix each menu title with its time value
        final int size = menu.size();
        // Titles are prefixed by position: item i gets SELFCHECK_VALUES[i] after every "**" is
        // removed from its title, so the menu resource must list its items in the array's order
        // and hold at most eight; e.g. item 2 becomes "15" followed by its cleaned title.
        for(int i=0;i<size;i++) {
            item = menu.getItem(i);
            if (null != item) {
                String str = item.getTitle().toString().replace("**", "");
                item.setTitle(SELFCHECK_VALUES[i] + str);
            }
        }

        // item still holds the loop's last entry, but every valid selfcheckSettingId reassigns it,
        // so the checked entry comes from the stored index.
        switch (selfcheckSettingId) {
        case SELFCHECK_SETTING_5:
            item = menu.findItem(R.id.selfcheck_setting_menu_5);
            break;

        case SELFCHECK_SETTING_10:
            item = menu.findItem(R.id.selfcheck_setting_menu_10);
            break;

        case SELFCHECK_SETTING_15:
            item = menu.findItem(R.id.selfcheck_setting_menu_15);
            break;

        case SELFCHECK_SETTING_20:
            item = menu.findItem(R.id.selfcheck_setting_menu_20);
            break;

        case SELFCHECK_SETTING_25:
            item = menu.findItem(R.id.selfcheck_setting_menu_25);
            break;

        case SELFCHECK_SETTING_30:
            item = menu.findItem(R.id.selfcheck_setting_menu_30);
            break;

        case SELFCHECK_SETTING_35:
            item = menu.findItem(R.id.selfcheck_setting_menu_35);
            break;

        case SELFCHECK_SETTING_40:
            item = menu.findItem(R.id.selfcheck_setting_menu_40);
            break;

        default:
            break;
        }
        if (null != item) {
            item.setChecked(true);
        }
        pop.show();
    }

}
