/*
 * Splash screen that opens MainActivity one second after creation and then finishes itself. The
 * Handler built in initViewAfterOnCreate is used by initDataAfterOnCreate and cleared in
 * onDestroy, so the view step must run first.
 */
package com.talnotec.zhixuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;

public class GuideActivity extends BaseActivity {

	private Intent intent;
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists for anything the base
		// onCreate runs.
		setContentView(R.layout.activity_guide);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		intent = new Intent(GuideActivity.this, MainActivity.class);
        handler = new Handler();
	}

	@Override
	public void initDataAfterOnCreate() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A missing "isfrist" key reads as true, so only a stored false sets the two flags
				// and sends the broadcast.
				if(!Settings.getBoolean("isfrist", true, true)){
					//不是第一次进入APP时 就触发 双11
					Intent broadIntent = new Intent("com.talnotec.zhixuan.main.activity.DOUBLE11_DIALOG");
	        	    Settings.setBoolean("double11dialog2", false, true);
	        	    Settings.setBoolean("double11dialog", true, true);
	        	    sendBroadcast(broadIntent);
				}
				startActivity(intent);
				GuideActivity.this.finish();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash within the second (back) drops the pending start of MainActivity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
