/*
 * Robolectric tests with no camera running. setUp creates and resumes MainActivity and takes its
 * CustomActionView from the action bar. The tests cover the initial remote control, the
 * replay-time picker across pause and resume, the actions the buttons report, the two popup menus,
 * and which action bar areas each camera state shows.
 */
package com.renvetro.cam_coach_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The remote control and the action bar, through the launcher activity */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CustomActionView bar;

    @Before
    public void setUp() {
        // setup() carries the activity through create, start and resume, so the fragment is
        // attached and its views exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bar = (CustomActionView) activity.getActionBar().getCustomView();
    }

    private int visibility(int id) {
        return bar.findViewById(id).getVisibility();
    }

    /**
     * The button must open a PopupMenu; otherwise getLatestPopupMenu returns an older popup or
     * null.
     */
    private Menu openMenu(int buttonId) {
        bar.findViewById(buttonId).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void startShowsActionViewAndDisabledRemote() {
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertTrue(bar.isShown());
        // With no camera status ever received, the three remote buttons are shown but disabled.
        for (int id : new int[] {R.id.remocon_fragment_start_button, R.id.remocon_fragment_good_button,
                R.id.remocon_fragment_check_button}) {
            assertTrue(activity.findViewById(id).isShown());
            assertFalse(activity.findViewById(id).isEnabled());
        }
        // The label text starts with a space.
        assertEquals(" sec", ((TextView) activity.findViewById(R.id.remocon_fragment_time_sec)).getText().toString());
    }

    @Test
    public void replayTimeSurvivesPauseAndResume() {
        NumberPicker picker = (NumberPicker) activity.findViewById(R.id.remocon_fragment_time_picker);
        // The picker starts at 1. The value chosen before pause must replace the one set while
        // paused.
        assertEquals(1, picker.getValue());
        picker.setValue(2);
        controller.pause();
        picker.setValue(0);
        controller.resume();
        assertEquals(2, picker.getValue());
    }

    @Test
    public void buttonsReportTheirActions() {
        final List<Integer> actions = new ArrayList<Integer>();
        // Replacing the listener keeps MainActivity.onClickAction from acting on these clicks.
        bar.setOnClickActoinListener(actions::add);
        for (int id : new int[] {R.id.custom_action_view_replay_edit_button, R.id.custom_action_view_help_button,
                R.id.custom_action_view_camera_rec_button, R.id.custom_action_view_camera_recstop_button}) {
            bar.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList(CustomActionView.ACTION_EDIT, CustomActionView.ACTION_HELP,
                CustomActionView.ACTION_START_REC, CustomActionView.ACTION_STOP_REC), actions);
    }

    @Test
    public void selfcheckMenuChoiceIsApplied() {
        Menu menu = openMenu(R.id.custom_action_view_selfcheck_button);
        // The menu has eight items, from 5 sec to 40 sec, and 5 sec is checked at first.
        assertEquals(8, menu.size());
        assertEquals("5 sec", menu.getItem(0).getTitle().toString());
        assertEquals("40 sec", menu.getItem(7).getTitle().toString());
        assertTrue(menu.findItem(R.id.selfcheck_setting_menu_5).isChecked());

        // Runs the item's click, which MainActivity turns into setSelfcheckTimeIndex; the button
        // label must follow the choice.
        menu.performIdentifierAction(R.id.selfcheck_setting_menu_20, 0);
        assertEquals("20 sec", ((TextView) bar.findViewById(R.id.custom_action_view_selfcheck_button)).getText().toString());
        // Reopening the menu shows the choice stayed checked.
        assertTrue(openMenu(R.id.custom_action_view_selfcheck_button).findItem(R.id.selfcheck_setting_menu_20).isChecked());
    }

    @Test
    public void cameraSettingMenuChoiceIsApplied() {
        final List<Integer> actions = new ArrayList<Integer>();
        Menu menu = openMenu(R.id.custom_action_view_camera_setting_button);
        // AVCHD is the checked setting before any choice.
        assertTrue(menu.findItem(R.id.camera_setting_menu_avchd).isChecked());
        assertFalse(menu.findItem(R.id.camera_setting_menu_mp4).isChecked());

        // This is chosen while MainActivity is still the listener, so the setting is applied.
        menu.performIdentifierAction(R.id.camera_setting_menu_mp4, 0);
        assertTrue(openMenu(R.id.custom_action_view_camera_setting_button).findItem(R.id.camera_setting_menu_mp4).isChecked());

        bar.setOnClickActoinListener(actions::add);
        openMenu(R.id.custom_action_view_camera_setting_button).performIdentifierAction(R.id.camera_setting_menu_avchd, 0);
        // The order is exact: -1 comes first, then ACTION_SETTING_AVCHD.
        assertEquals(Arrays.asList(-1, CustomActionView.ACTION_SETTING_AVCHD), actions);
    }

    @Test
    public void areasFollowCameraState() {
        final int unused = R.id.custom_action_view_camera_unused;
        final int used = R.id.custom_action_view_camera_used;
        final int selfcheck = R.id.custom_action_view_selfcheck_button;
        final int edit = R.id.custom_action_view_replay_edit_button;
        final int setting = R.id.custom_action_view_camera_setting_button;

        // With false, only the unused area stays visible, and true also shows the edit button.
        bar.setCameraUnused(false);
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE),
                Arrays.asList(visibility(unused), visibility(used), visibility(selfcheck), visibility(edit), visibility(setting)));
        bar.setCameraUnused(true);
        assertEquals(View.VISIBLE, visibility(edit));

        // The first argument drives selfcheck visibility and the second drives edit visibility, as
        // the next three asserts check.
        bar.setCameraUsed(true, true);
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                Arrays.asList(visibility(unused), visibility(used), visibility(selfcheck), visibility(edit)));
        bar.setCameraUsed(false, true);
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), Arrays.asList(visibility(selfcheck), visibility(edit)));
        bar.setCameraUsed(false, false);
        assertEquals(View.INVISIBLE, visibility(edit));

        bar.setCameraUsed(true, false);
        // Hides the unused, used and selfcheck areas, whatever state came before.
        bar.setCameraNotConnected();
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE),
                Arrays.asList(visibility(unused), visibility(used), visibility(selfcheck)));

        bar.setCameraUnused(true);
        // After setCameraUnused(true), this hides the three areas but leaves edit visible.
        bar.setBackGround();
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE),
                Arrays.asList(visibility(unused), visibility(used), visibility(selfcheck), visibility(edit)));

        // This turns off the edit button's enabled state, separately from its visibility.
        bar.setReplayEditEnabled(false);
        assertFalse(bar.findViewById(edit).isEnabled());
    }
}
