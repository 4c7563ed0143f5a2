package com.renvetro.cam_coach_v2;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Fragment bound to {@link SelectorService} and receiving its broadcasts while resumed
 */
public abstract class SelectorServiceFragment extends Fragment {

	private ISelectorService binder = null;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (ISelectorService) service;
			actionServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actionBroadcastReceived(context, intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(receiver, onCreateIntentFilter());
		getActivity().bindService(new Intent(getActivity(), SelectorService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		getActivity().unbindService(connection);
		binder = null;
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	/** @return the service, null while not connected */
	protected ISelectorService getBinder() {
		return binder;
	}

	/** @return the broadcasts to receive while resumed */
	protected abstract IntentFilter onCreateIntentFilter();

	/** Called once the service is connected */
	protected abstract void actionServiceConnected();

	/** Called for each broadcast received */
	protected abstract void actionBroadcastReceived(Context context, Intent intent);
}
