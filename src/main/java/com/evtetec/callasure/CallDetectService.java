package com.evtetec.callasure;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps one CallHelper listening to calls while Call-a-Sure is enabled. A repeated startService
 * reuses the running helper, so its listeners are registered once.
 */
public class CallDetectService extends Service {
	private CallHelper callHelper;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (callHelper == null) {
			callHelper = new CallHelper(this);
			callHelper.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (callHelper != null) {
			callHelper.stop();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
