/*
 * Shows a dialog with no title bar and a loading layout, with an optional message. The second
 * constructor links cancelling the dialog to the HTTP client, so a cancel stops that client's
 * requests made with the same context.
 */
package com.talnotec.zhixuan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.talnotec.zhixuan.R;

/**
 * 加载中提示框；带AsyncHttpClient时，取消提示框即取消该请求
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_notitlebar);
		setContentView(R.layout.dialog_loading);
	}

	public LoadingDialog(final Context context, final AsyncHttpClient client) {
		this(context);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Passing true allows running requests to be interrupted; only requests tied to
				// this context are cancelled.
				client.cancelRequests(context, true);
			}
		});
	}

	public void showDialog() {
		show();
	}

	public void showDialog(String msg) {
		((TextView) findViewById(R.id.tv_loading_msg)).setText(msg);
		// The message is set before show, so it is visible from the first frame.
		show();
	}
}
