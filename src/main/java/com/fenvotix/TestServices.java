/*
 * Background service that, on creation, starts LAN-server activation keyed on the device IMEI and
 * turns each activation result into a UI message. The callback may arrive on any thread, so it is
 * repackaged as a Message and posted to the handler, which shows a dialog for request errors and a
 * toast for registration success or failure.
 */
package com.fenvotix;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.velmetia.hwlib.ActivationManager;
import com.velmetia.hwlib.callback.IActivateResult;
import com.velmetia.hwlib.net.Global;

public class TestServices extends Service {


	private static final String TAG = "Service";
	ActivationManager activationManager;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String desc = (String) msg.obj;
			switch (msg.what) {
				case Global.REQUEST_ERROR:
					Log.d(TAG, "error ");
					if (desc != null) {
						new AlertDialog.Builder(getApplicationContext()).setMessage(desc)
								.setPositiveButton("确定", null)
								.show();
					}

					break;
				case Global.REGISTER_FAILED:
					Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT).show();
					break;
				case Global.REGISTER_SUCCESS:
					Toast.makeText(getApplicationContext(), desc, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		activationManager = new ActivationManager(this);
		activationManager.activateLLSWithIMEI("http://203.0.113.10:7070",new IActivateResult(){

			@Override
			public void activateResult(int what, String msg) {
				Message message=new Message();
				message.what=what;
				message.obj=msg;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("===onDestroy===");
	}

}
