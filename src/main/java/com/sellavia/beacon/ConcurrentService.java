/*
 * Answers queries from other components through a Messenger returned by onBind. Each
 * MSG_CHECK_HISTORY_CONNECTION message carries a Bundle with "beaconID" and "mac". The same Bundle
 * is sent back to msg.replyTo with an int "result" added; other message codes go to the default
 * Handler.
 */
package com.sellavia.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.zaldaro.syossdk.Logger;
import com.sellavia.beaconhistory.HistoryManager;

public class ConcurrentService extends Service {

	private static final int MSG_CHECK_HISTORY_CONNECTION = 1;

	final private Messenger mMessenger = new Messenger(new IncomingHandler());
	final private Logger log = Logger.getLogger(this);

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CHECK_HISTORY_CONNECTION:
					try {
						Bundle bundle = msg.getData();
						String beaconId = bundle.getString("beaconID");
						// "result" is 0 when a history load for this mac is running, or when
						// scanning is active and auto history is enabled for the beacon; in every
						// other case it is 1. Any failure, such as a missing replyTo, is only
						// logged, and no reply is sent.
						if (HistoryManager.isLoadInProgress(bundle.getString("mac"))) {
							bundle.putInt("result", 0);
						} else if (BluetoothManager.getInstance().isScanActive()) {
							boolean autoload = Settings.isDeviceAutoHistoryEnabled(beaconId);
							bundle.putInt("result", autoload ? 0 : 1);
						} else {
							bundle.putInt("result", 1);
						}
						Message m = Message.obtain(null, MSG_CHECK_HISTORY_CONNECTION);
						m.setData(bundle);
						msg.replyTo.send(m);
					} catch (Exception e) {
						log.noticeError(e);
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
}
