/*
 * Provides a remote-control screen that sends "good" and "check" tags through the bound selector
 * service and starts a replay download of a chosen length. The tag buttons follow tagging
 * broadcasts: they are enabled only when the service lists the "putmk" command and does not
 * disable that tag id. After a successful tag, a five-second guard stops broadcasts from
 * re-enabling them. The start button follows status broadcasts and is enabled only while the
 * camera reports "Recording". A cursor loader keeps replayCount equal to the number of stored
 * replays, which onClickStart checks together with free external storage before it launches
 * DownloadActivity.
 */
package com.renvetro.cam_coach_v2;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvetro.cam_coach_v2.platform.data.DataBundle;
import com.renvetro.cam_coach_v2.platform.dialog.OkDialogFragment;
import com.renvetro.cam_coach_v2.platform.storage.ExternalStorage;

public class RemoconFragment extends SelectorServiceFragment implements View.OnClickListener {
	private static final boolean D = false;
	private static final String TAG = "RemoconFragment";
	private static final String BASE = RemoconFragment.class.getName();
	private static final String DIALOG_LIMIT = BASE+".LIMIT";
	private static final String DIALOG_CAPACITY = BASE+".CAPACITY";

	/**
	 * Only the row count is read from the cursor, so the projection asks for the id column alone.
	 */
	static final String PROJECTION_SIZE[] = {
		"_id"
	};

	private static final String DISP_TIME_MIN[] = {
			"10","20","30","40","50","60","70","80","90","100","110","120","130","140","150","160","170","180","190",
			"200","210","220","230","240","250","260","270","280","290","300"
		};
	/**
	 * TIME_MIN and TIME_MAX are picker indices, not times, so TIME_MAX must stay DISP_TIME.length
	 * - 1 for the picker and the labels to match.
	 */
	private static final int TIME_MIN = 0;
	private static final int TIME_MAX = 2;
	private static final int TIME_MAX_MIN = 10;
	private static final int TIME_VALUE_MIN[] = {
			10,20,30,40,50,60,70,80,90,100,110,120,130,140,150,160,170,180,190,200,210,220,230,240,250,260,270,280,
			290,300
		};
	private static final String DISP_TIME[] = {
		"5","10","15"
	};
	/**
	 * Runs parallel to DISP_TIME, so picker index i shows DISP_TIME[i] and sends TIME_VALUE[i];
	 * for example, index 2 shows "15" and sends 15.
	 */
	private static final int TIME_VALUE[] = {
		5,10,15
	};


	private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderCallbacksImpl();
	private final Handler uiHandler = new Handler();

	private NumberPicker timePicker = null;
	private View goodButton = null;
	private View checkButton = null;
	private View startButton = null;
	/**
	 * A value of -1 means the loader has not delivered a count yet or was reset, and onClickStart
	 * then shows the limit dialog.
	 */
	private int replayCount = -1;
	/**
	 * While this is true, tagging broadcasts cannot re-enable the tag buttons; it is set by a
	 * successful tag and cleared five seconds later.
	 */
	private boolean tagGuardFlag = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Once the activity exists, the replay-list loader is started or restarted, so replayCount
		// is fetched again.
		super.onActivityCreated(savedInstanceState);
		//各種Loader処理
		setMyLoader(getResources().getInteger(R.integer.int_loader_replaylist), loaderCallbacks);
	}

	@Override
	public void onResume() {
		super.onResume();
		// All buttons start disabled on resume, and only later broadcasts turn them back on, so no
		// stale state is shown.
		if (goodButton != null) goodButton.setEnabled(false);
		if (checkButton != null) checkButton.setEnabled(false);
		if (startButton != null) startButton.setEnabled(false);
		if (timePicker != null) timePicker.setValue(getReplayTimeIndexFromPreferences()); // ユーザ選択済の値をセット
	}

	@Override
	public void onPause() {
		// Undoes the startTagging call made on connect; a RemoteException is ignored, so pausing
		// always continues.
		if (getBinder() != null) {
			try {
				getBinder().stopTagging();
			} catch(RemoteException e) {}
		}
		// The picker index is saved before super.onPause, and onResume restores it.
		if (timePicker != null) putReplayTimeIndexToPreferences(timePicker.getValue());
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.remocon_fragment, container, false);

		//タグ機能ボタン
		goodButton = ret.findViewById(R.id.remocon_fragment_good_button);
		if (goodButton != null) {
			goodButton.setEnabled(false);
			goodButton.setOnClickListener(this);
		}
		checkButton = ret.findViewById(R.id.remocon_fragment_check_button);
		if (checkButton != null) {
			checkButton.setEnabled(false);
			checkButton.setOnClickListener(this);
		}
		startButton = ret.findViewById(R.id.remocon_fragment_start_button);
		if (startButton != null) {
			startButton.setEnabled(false);
			startButton.setOnClickListener(this);
		}

		//リプレイタイム選択
		timePicker = ret.findViewById(R.id.remocon_fragment_time_picker);
		// The picker holds indices 0 to 2 but shows the DISP_TIME labels in place of the raw
		// numbers.
		if (timePicker != null) {
			timePicker.setMinValue(TIME_MIN);
			timePicker.setMaxValue(TIME_MAX);
			timePicker.setDisplayedValues(DISP_TIME);
		}

		//秒の表記から「**」を除去
		TextView secView = ret.findViewById(R.id.remocon_fragment_time_sec);
		if (secView != null) {
			String sec = secView.getText().toString().replace("**", "");
			secView.setText(sec);
		}
		return ret;
	}

	@Override
	protected IntentFilter onCreateIntentFilter() {
		IntentFilter ret = new IntentFilter();
		ret.addAction(SelectorService.ACTION_TAGGING_COMMAND_CHANGED);
		ret.addAction(SelectorService.ACTION_STATUS);
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Each of the three buttons registered in onCreateView routes to its own handler; any
		// other id is ignored.
		switch (v.getId()) {
			case R.id.remocon_fragment_good_button:
				onClickGood();
				break;
			case R.id.remocon_fragment_check_button:
				onClickCheck();
				break;
			case R.id.remocon_fragment_start_button:
				onClickStart();
				break;
		}
	}

	@Override
	protected void actionServiceConnected() {
		// Tagging is requested as soon as the service binds, and onPause stops it.
		if (getBinder() != null) {
			try {
				getBinder().startTagging();
			} catch(RemoteException e) {}
		}
	}

	@Override
	protected void actionBroadcastReceived(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(SelectorService.ACTION_STATUS)) {
				actionBroadcastStatus(intent);
			} else if (action.equals(SelectorService.ACTION_TAGGING_COMMAND_CHANGED)) {
				actionBroadcastTagging(intent);
			}
		}
	}

	protected void actionBroadcastStatus(Intent intent) {
		DataBundle data = intent.getParcelableExtra(getString(R.string.str_key_status));
		String cameraMotion = data.getString("CamMotion");
		// A missing CamMotion leaves the start button as it was, while "Normal" or any value other
		// than "Recording" disables it.
		if (cameraMotion != null) {
			if (cameraMotion.equals("Normal")) {
				startButton.setEnabled(false);
			} else if (cameraMotion.equals("Recording")) {
				startButton.setEnabled(true);
			} else {
				startButton.setEnabled(false);
			}
		}
	}
	
	protected void actionBroadcastTagging(Intent intent) {
		String enableCmd[] = intent.getStringArrayExtra(SelectorService.KEY_TAGGING_ENABLE_COMMANDS);
		int disablePutmk[] = intent.getIntArrayExtra(SelectorService.KEY_TAGGING_DISABLE_PUTMK);

		// A broadcast without the enable-command list changes neither tag button.
		if (enableCmd != null) {
			boolean flag = false;
			for (String cmd : enableCmd) {
				if (cmd != null) {
					// The flag ends true if any entry in the list equals "putmk"; null entries are
					// skipped.
					if ("putmk".equals(cmd)) {
						flag = true;
					}
				}
			}
			if (flag) {
				boolean good = true;
				boolean check = true;
				// Each listed tag id switches off its own button; for example, a list of only
				// TID_GOOD gives good=false and check=true.
				for (int tid : disablePutmk) {
					if (tid==SelectorService.TID_GOOD) good = false;
					if (tid==SelectorService.TID_CHECK) check = false;
				}
				// The guard blocks only this enabling path, so a broadcast without "putmk" still
				// disables both buttons during the guard.
				if (!tagGuardFlag) {
					goodButton.setEnabled(good);
					checkButton.setEnabled(check);
				}
			} else {
				goodButton.setEnabled(false);
				checkButton.setEnabled(false);
			}
		}
	}
	
	private void onClickGood() {
		if (getBinder() != null) {
			try {
				// Only when the service accepts the tag are both buttons disabled and the guard
				// set.
				if (getBinder().setTaggingGood()) {
					tagGuardFlag = true;
					goodButton.setEnabled(false);
					checkButton.setEnabled(false);
					// Clearing the guard does not re-enable the buttons; that waits for the next
					// tagging broadcast.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tagGuardFlag = false;
						}
					}, 5000);
				}
			} catch(RemoteException e) {}
		}
	}
	
	private void onClickCheck() {
		if (getBinder() != null) {
			try {
			// Follows the same guard sequence as onClickGood, using the check tag.
			if (getBinder().setTaggingCheck()) {
				tagGuardFlag = true;
				goodButton.setEnabled(false);
				checkButton.setEnabled(false);
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tagGuardFlag = false;
					}
				}, 5000);
			}
			} catch(RemoteException e) {}
		}
	}
	
	private void onClickStart() {
		//選択したIndex
		int index = timePicker.getValue();
		
		// Storage is checked before the replay count, so when both fail only the capacity dialog
		// appears.
		if (ExternalStorage.getSize() < getResources().getInteger(R.integer.int_download_capacity)) {
			//capacity警告ダイアログを表示
			showDownloadCapacityInsufficient();
		} else if (replayCount < 0 || replayCount >= getResources().getInteger(R.integer.int_download_limit)) {
			//警告ダイアログを表示
			showDownloadLimitDialog();
		} else {
			//範囲チェック
			if (index >= TIME_VALUE.length) index = TIME_VALUE.length-1;
			// Together with the line above, this clamps the index into TIME_VALUE, so 3 becomes 2
			// (15) and -1 becomes 0 (5).
			if (index < 0) index = 0;
	
			//ダウンロードActivityを起動
			Intent intent = new Intent(getActivity().getApplicationContext(), DownloadActivity.class);
	
			// The bundle carries a single int, the chosen length, under the video-length key.
			Bundle data = new Bundle();
	
			//指定時間をIntentへ格納
			int time = TIME_VALUE[index];
			data.putInt(getString(R.string.str_key_video_length), time);
	
			intent.putExtras(data);
	
			//ダウンロードActivityを起動
			startActivity(intent);
		}
	}


	private void setMyLoader(int id, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
		// initLoader reuses an existing loader and its data, whereas restartLoader discards it and
		// calls onCreateLoader again, which resets replayCount.
		Loader<Cursor> loader = getLoaderManager().getLoader(id);
		if (loader == null) {
			getLoaderManager().initLoader(id, null, callbacks);
		} else {
			getLoaderManager().restartLoader(id, null, callbacks);
		}
	}



	private void showDownloadCapacityInsufficient() {
		OkDialogFragment dialog = new OkDialogFragment();
		// Both dialogs share a title resource and differ only in their message, and the tag
		// identifies each one in the fragment manager.
		dialog.init(null, R.string.SS3030STjbwqmxyl, R.string.SS3030STanwidtbb);
		dialog.show(getFragmentManager(), DIALOG_CAPACITY);
	}

	private void showDownloadLimitDialog() {
		OkDialogFragment dialog = new OkDialogFragment();
		dialog.init(null, R.string.SS3030STjbwqmxyl, R.string.SS3030STnuvpjtew);
		dialog.show(getFragmentManager(), DIALOG_LIMIT);
	}

	protected int getReplayTimeIndexFromPreferences() {
		// With no saved value, index 1 is used, which shows "10".
		int ret = 1;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		ret = preferences.getInt(getString(R.string.str_pref_replay_time_index), ret); // ユーザ選択済の値を取得
		return ret;
	}

	protected void putReplayTimeIndexToPreferences(int index) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			// commit writes synchronously, so the index is stored before the fragment finishes
			// pausing.
			editor.putInt(getString(R.string.str_pref_replay_time_index), index).commit(); // ユーザ選択済の値を設定
		}
	}

	private class LoaderCallbacksImpl implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The count is unknown while the new query runs, so start is refused until
			// onLoadFinished.
			replayCount = -1;
			return new CursorLoader(
					getActivity(),
					ReplayVideoProvider.CONTENT_URI,
					PROJECTION_SIZE, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The row count of the replay provider is what the download limit is compared with.
			replayCount = data.getCount();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// When the cursor goes away, the count reverts to unknown.
			replayCount = -1;
		}
	}

}
