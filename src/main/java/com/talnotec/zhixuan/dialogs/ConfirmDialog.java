/*
 * Shows a message with a confirm button and, unless singleBtn is set, a cancel button, and passes
 * the choice to a ConfirmInterface as true or false. Each constructor inflates the layout and
 * calls initView to bind the buttons. setButtonText only stores labels, and showDialog applies
 * them before showing the window. showTelDialog swaps in a second layout and rebinds the buttons
 * to it. The four-argument constructor sets isMustUpdate, which makes the back key end the
 * process.
 */
package com.talnotec.zhixuan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;

public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private TextView tv_text,tv_content, tv_confirm, tv_cancel;
	private TextView tv_line;
	private ConfirmInterface confirmInterface;
	private Boolean singleBtn = false;
	private String cancel_text, confirm_text;
	private boolean isUpdate = false;
	private boolean isMustUpdate = false;// 强制更新，按返回键时直接退出应用
	
	public ConfirmDialog(Context context, ConfirmInterface confirmInterface,
			boolean singleBtn) {
		super(context, R.style.dialog_notitlebar);
		setContentView(R.layout.confirm_dialog_layout);
		mContext = context;
		this.confirmInterface = confirmInterface;
		this.singleBtn = singleBtn;
		initView();
	}
	
	/**
	 * 软件内部更新
	 * @param context
	 * @param confirmInterface
	 * @param singleBtn
	 * @param isMustUpdate
	 */
	public ConfirmDialog(Context context, ConfirmInterface confirmInterface,
			boolean singleBtn,boolean isMustUpdate) {
		super(context, R.style.dialog_notitlebar);
		setContentView(R.layout.confirm_dialog_layout);
		// In this variant, the default handling does not cancel the dialog on an outside touch,
		// and tv_title is made visible.
		setCanceledOnTouchOutside(false);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		mContext = context;
		this.confirmInterface = confirmInterface;
		this.singleBtn = singleBtn;
		this.isMustUpdate = isMustUpdate;
		initView();
	}
	
	public ConfirmDialog(Context context, boolean singleBtn) {
		super(context, R.style.dialog_notitlebar);
		setContentView(R.layout.confirm_dialog_layout);
		mContext = context;
		this.singleBtn = singleBtn;
		initView();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is intercepted, and it is consumed so the default back
		// handling never cancels the dialog. With isMustUpdate set, System.exit(0) ends the whole
		// process instead.
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if (isMustUpdate) {
				System.exit(0);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	private void initView() {
		getWindow().setWindowAnimations(R.style.load_anim);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_line = (TextView) findViewById(R.id.tv_line);
		// With one button, the confirm view takes the half_round_bg background alone. With two,
		// cancel and the tv_line divider are shown, and confirm gets the dlg_right_btn_selector
		// background plus dlg_btn_padding on every side.
		if (singleBtn) {
			tv_cancel.setVisibility(View.GONE);
			tv_line.setVisibility(View.GONE);
			tv_confirm.setBackgroundResource(R.drawable.half_round_bg);
		} else {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.VISIBLE);
			tv_confirm.setBackgroundResource(R.drawable.dlg_right_btn_selector);
			int padding =  mContext.getResources().getDimensionPixelSize(R.dimen.dlg_btn_padding);
			tv_confirm.setPadding(padding, padding, padding, padding);
		}
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}
	public void setConFirmText(String text){
		tv_confirm.setText(text);
	}
	/**
	 * tv_content is bound only by showTelDialog, so showTelDialog must have run first. The
	 * dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a second
	 * time.
	 */
	public void setContentTextSize(int dimenId){
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(dimenId));
	}

	/**
	 * 
	 * @param strResId
	 *            提示内容资源id
	 */
	public void showDialog(int strResId) {
		showDialog(mContext.getString(strResId));
	}

	public void showDialog(int strResId, ConfirmInterface confirmInterface) {
		this.confirmInterface = confirmInterface;
		showDialog(mContext.getString(strResId));
	}
	
	public void showDialog(String content) {
		// Labels stored by setButtonText take effect only here, and a null or empty label keeps
		// the current text.
		if (!TextUtils.isEmpty(cancel_text)) {
			tv_cancel.setText(cancel_text);
		}
		if (!TextUtils.isEmpty(confirm_text)) {
			tv_confirm.setText(confirm_text);
		}
		tv_text.setText(content);
		// An exception from show() is printed and dropped, so callers get no signal that the
		// dialog did not appear.
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//展示拨打客服电话dialog
	public void showTelDialog(String content) {
		// Replaces the whole content view. tv_confirm and tv_cancel are rebound to the new
		// layout's buttons, while tv_text and tv_line still refer to views of the replaced layout.
		setContentView(R.layout.confirm_forgetl_dialog_layout);
		tv_content = (TextView)findViewById(R.id.tv_content);
		getWindow().setWindowAnimations(R.style.load_anim);
		tv_content.setTextColor(Color.BLACK);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		if(!TextUtils.isEmpty(content)){
			tv_content.setText(content);
		}
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		show();
	}
	
	/**
	 * 设置dialog上的按钮部分的文字
	 * 
	 * @param cancel
	 *            dialog上的取消按钮的文字
	 * @param confirm
	 *            dialog上的确认按钮的文字
	 */
	public void setButtonText(String cancel, String confirm) {
		this.cancel_text = cancel;
		this.confirm_text = confirm;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With two buttons, a touch-down that no child view consumed dismisses the dialog without
		// calling confirmInterface. The event still goes on to the default handling afterwards.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!isUpdate && isShowing() && !singleBtn)
				dismiss();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// The dialog is dismissed before the callback runs, so the callback sees it already
			// closed and may show it again.
			dismiss();
			if (confirmInterface != null) {
				confirmInterface.operation(true);
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			if (confirmInterface != null) {
				confirmInterface.operation(false);
			}

			break;
		default:
			break;
		}
	}
}
