/*
 * Lets the user send a feedback message together with a contact address. On submit, both inputs
 * are trimmed and checked for emptiness, then stored in the inherited params map before a request
 * to "o/concatus". requestCallBack either reports success, broadcasts a refresh and closes the
 * screen, or shows the server's message. The soft keyboard is hidden both on the back button and
 * whenever the screen stops.
 */
package com.talnotec.zhixuan.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_liuyan;
    private EditText et_email;
    private TextView tv_feedback_submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup made during BaseActivity's
        // creation already sees this layout.
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_liuyan = (EditText) findViewById(R.id.et_liuyan);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_feedback_submit = (TextView) findViewById(R.id.tv_feedback_submit);
        setTitle("用户反馈");
        getLeftBtn().setOnClickListener(this);
        tv_feedback_submit.setOnClickListener(this);

    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_feedback_submit:
            String liuyan = et_liuyan.getText().toString().trim();
            String email = et_email.getText().toString().trim();
            if (TextUtils.isEmpty(liuyan)) {
                toShow("请输入留言内容");
                // An empty message stops here, so the contact check and the request never run.
                // Input made only of spaces counts as empty because it was trimmed.
                break;
            }

            if (TextUtils.isEmpty(email)) {

                toShow("请输入联系方式");
            } else {

                // Both entries go into the inherited params map only after both checks pass; the
                // request follows immediately.
                params.put("content", liuyan);
                params.put("email", email);
                requestData("o/concatus", "", requestCallBack);
            }

            break;
        case R.id.btn_left:
        	Utils.hidenSoftInput(mContext, et_liuyan, et_email);
            Utils.toRightAnim(mContext);
            break;
        default:
            break;
        }
    }

    RequestCallBack requestCallBack = new RequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray,
                String jStrData, int code, String msg, boolean success) {
            if (success) {
                toShow("反馈成功");
                // Receivers must register this exact action string. The value 2 is sent as an int
                // extra under "data".
                Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
                broadIntent.putExtra("data", 2);
                mContext.sendBroadcast(broadIntent);
                // finish runs only on success, so a failed submit keeps the typed text on screen
                // for another try.
                finish();

            } else {
                // On failure the server's msg is shown as is and the screen stays open.
                toShow(msg);
            }
        }
    };
    
    @Override
    protected void onStop() {
    	Utils.hidenSoftInput(mContext, et_liuyan, et_email);
    	super.onStop();
    }
}
