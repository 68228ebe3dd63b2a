/*
 * Shows a welcome page that streams a video from a fixed server address and closes when the left
 * button in the title bar is pressed.
 */
package com.talnotec.zhixuan.setting;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

/**
 * 欢迎页面：播放欢迎视频
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("欢迎页面");
		getLeftBtn().setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		VideoView vv_welcome = (VideoView) findViewById(R.id.vv_welcome);
		// The video starts streaming from the address as soon as start is called; the VideoView
		// buffers while it loads.
		vv_welcome.setVideoURI(Uri.parse(RequestURL.WELCOME));
		vv_welcome.start();
	}

	@Override
	public void onClick(View v) {
		// Only the left button has this listener, so any click here finishes the page with a
		// slide-to-the-right transition.
		Utils.toRightAnim(mContext);
	}
}
