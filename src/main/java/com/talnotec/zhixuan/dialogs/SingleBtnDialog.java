/*
 * Shows a one-button prompt whose title and button label are set on each call. When the button is
 * tapped, it reports true to a CallbackInterface and then dismisses.
 */
package com.talnotec.zhixuan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.CallbackInterface;

/**
 * 单按钮提示框，屏蔽所有按键
 */
public class SingleBtnDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private CallbackInterface confirmInterface;
	private TextView tv_title;
	private TextView tv_btn_confirm;

	public SingleBtnDialog(Context context) {
		super(context, R.style.dialog_notitlebar);
		this.mContext = context;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every key event, including back, so only the button can close the dialog.
		return true;
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void showDialog(String title, String button, CallbackInterface confirmInterface) {
		// The layout is inflated again on each call, so the views and the click listener are bound
		// here rather than in the constructor.
		setContentView(R.layout.single_btn_layout);
		getWindow().setWindowAnimations(R.style.load_anim);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_btn_confirm= (TextView) findViewById(R.id.tv_btn_confirm);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		if(!TextUtils.isEmpty(button)) {
			tv_btn_confirm.setText(button);
		}
		this.confirmInterface = confirmInterface;
		tv_btn_confirm.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_btn_confirm:
				// The callback runs before dismiss, while the dialog is still showing.
				if (confirmInterface != null) {
					confirmInterface.operation(true);
				}
				dismiss();
				break;
		}
	}
}
