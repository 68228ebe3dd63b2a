/*
 * Shows the account page for a mobile number passed in the launching intent. After the views are
 * found, it sends a user-info request keyed by that number, and requestCallBack fills in the
 * masked number, the bound name, a verification badge and a masked ID number. The mobile field is
 * shared by the request, the masking in the callback and the change-password screen that onClick
 * opens.
 */
package com.talnotec.zhixuan.maintemai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagementActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_zhanghu_management, tv_setPassword, tv_name_management, tv_idCard_manament;
	private ImageView iv_renzheng_manage;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_management);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("账户管理");
		getLeftBtn().setOnClickListener(this);
		tv_zhanghu_management = (TextView) findViewById(R.id.tv_zhanghu_management);
		tv_name_management = (TextView) findViewById(R.id.tv_name_management);
		tv_idCard_manament = (TextView) findViewById(R.id.tv_idCard_management);
		tv_setPassword = (TextView) findViewById(R.id.tv_setPassword);
		tv_setPassword.setOnClickListener(this);
		iv_renzheng_manage = (ImageView) findViewById(R.id.iv_renzheng_manage);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The extra is kept in a field because the callback masks it and onClick forwards it to
		// RevisePasswordActivity.
		mobile = getIntent().getStringExtra("mobile");
		params.put("mobile", mobile);
		requestData("u/getUserInfoByMobile", null, requestCallBack);

	}

	RequestCallBack requestCallBack = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {

			if (success) {
				// The display keeps the first three characters and everything from index 7, so an
				// 11-digit number such as 12345678901 shows as 123****8901.
				if (jData != null) {
					/* jData解析 */
					String seMobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
					tv_zhanghu_management.setText(seMobile);
					tv_name_management.setText(jData.optString("idcardName"));
					// A missing or empty idcardName is replaced by the not-bound placeholder.
					if (TextUtils.isEmpty(jData.optString("idcardName"))) {
						tv_name_management.setText("未绑定");
					}
					String isSign = jData.optString("isSign");

					// Only "0" and "1" change the badge; any other isSign value leaves the
					// layout's default image.
					if (isSign.equals("0")) {
						iv_renzheng_manage.setBackgroundResource(R.drawable.weirenzheng);
					}
					if (isSign.equals("1")) {
						iv_renzheng_manage.setBackgroundResource(R.drawable.renzheng);
					}

					String idCard = jData.optString("idcardNum", "");
					String seIDCard = "";
					// A 15-character ID keeps its first four and last four characters with seven
					// stars between. An 18-character ID keeps the same ends with ten stars. Any
					// other length leaves seIDCard empty.
					if (idCard.length() == 15)
						seIDCard = idCard.substring(0, 4) + "*******" + idCard.substring(11);
					if (idCard.length() == 18)
						seIDCard = idCard.substring(0, 4) + "**********" + idCard.substring(14);
					// The ID line follows isSign, not whether idcardNum came back: "0" shows the
					// placeholder and "1" shows the masked number.
					if (isSign.equals("0"))
						tv_idCard_manament.setText("未绑定");
					if (isSign.equals("1"))
						tv_idCard_manament.setText(seIDCard);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_left:
			Utils.toRightAnim(this);
			break;
		case R.id.tv_setPassword:
			intent = new Intent(mContext, RevisePasswordActivity.class);
			intent.putExtra("mobile", mobile);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		default:
			break;
		}
	}

}
