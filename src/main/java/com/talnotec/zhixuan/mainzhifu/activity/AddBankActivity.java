/*
 * Collects a cardholder's name, ID number, bank, opening branch and card number, then binds the
 * card in two server calls. Name and ID may arrive prefilled in the intent, in which case they are
 * locked and the ID is masked; the bank comes back from BankListActivity as an activity result.
 * Tapping bind validates the fields locally, checks the card number with "u/cardBinQuery", and
 * only when that succeeds posts the binding to "u/bundCreditCard"; a successful bind leaves the
 * screen.
 */
package com.talnotec.zhixuan.mainzhifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_name_addbank;
	private EditText et_idCard_addbank;
	private EditText et_cardnum_addbank;
	private TextView tv_bankname_addbank;
	private TextView tv_bangding_addbank;
	private TextView et_kaihuhang_addbank;
	private TextView tv_xianer_addbank;
	private String bankId;//银行id	
	private String idcardName;
	private String idcardNum;
	/**
	 * Must equal the result code BankListActivity passes to setResult, which is 3.
	 */
	private static int BANKLIST_RESULT = 3;//选择银行返回码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_bank);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("添加银行卡");
		getLeftBtn().setOnClickListener(this);
		et_name_addbank = (EditText) findViewById(R.id.et_name_addbank);
		et_idCard_addbank = (EditText) findViewById(R.id.et_idCard_addbank);
		et_cardnum_addbank = (EditText) findViewById(R.id.et_cardnum_addbank);
		tv_bankname_addbank = (TextView) findViewById(R.id.tv_bankname_addbank);
		tv_bangding_addbank = (TextView) findViewById(R.id.tv_bangding_addbank);
		et_kaihuhang_addbank = (TextView) findViewById(R.id.et_kaihuhang_addbank);
		tv_xianer_addbank = (TextView) findViewById(R.id.tv_xianer_addbank);
		tv_bangding_addbank.setOnClickListener(this);
		tv_bankname_addbank.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		idcardName = getIntent().getStringExtra("idcardName");
		idcardNum = getIntent().getStringExtra("idcardNum");
		// Both fields are locked only when name and ID number were both supplied; one alone leaves
		// both editable.
		if(!TextUtils.isEmpty(idcardName) && !TextUtils.isEmpty(idcardNum)){
			et_name_addbank.setFocusable(false);
			et_idCard_addbank.setFocusable(false);
		}
		String seIDCard = "";
		// Masking keeps the first and last four characters and stars the rest: a 15-character ID
		// gets 7 stars and an 18-character one 10; any other length, or no ID, leaves the field
		// empty.
		if(idcardNum != null && idcardNum.length()== 15){
			seIDCard = idcardNum.substring(0, 4)+"*******"+idcardNum.substring(11);
			}
		if(idcardNum != null && idcardNum.length()== 18){
			seIDCard = idcardNum.substring(0, 4)+"**********"+idcardNum.substring(14);
			}
		et_name_addbank.setText(idcardName);
		et_idCard_addbank.setText(seIDCard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bankname_addbank:
			Intent intent = new Intent(this,BankListActivity.class);
			intent.putExtra("bank_name", tv_bankname_addbank.getText().toString());
			// Request code 4 is not checked in onActivityResult, which matches on the result code
			// alone.
			Utils.toLeftAnimForResult(mContext, intent, 4);
			break;
		case R.id.tv_bangding_addbank:
			//判断姓名不为空、正则
			if(TextUtils.isEmpty(et_name_addbank.getText().toString())){
				toShow(R.string.username_empty_bank);
				return;
			}else{
				// The name must be two or more characters, all from the CJK range U+4E00 to
				// U+9FA5, with nothing else such as spaces.
				String regx = "[\u4e00-\u9fa5]{2,}";
				if(!(Pattern.matches(regx,et_name_addbank.getText().toString()))){
					toShow(R.string.username_error_bank);
					return;
				}
			}
			if(TextUtils.isEmpty(et_idCard_addbank.getText().toString())){
				toShow(R.string.forget_idCard_empty);//判断身份证号不为空
				return;
			}else if((TextUtils.isEmpty(idcardNum)) && !(Utils.isAvailableIDCard(et_idCard_addbank.getText().toString()))){
				toShow(R.string.forget_idCard_error);
				return;
			}else if(bankId == null || bankId == ""){
				toShow(R.string.bankId_empty_bank);
				return;
			}else if(TextUtils.isEmpty(et_kaihuhang_addbank.getText().toString())){
				toShow(R.string.kaihuhang_empty_bank);
				return;
			}else if(TextUtils.isEmpty(et_cardnum_addbank.getText().toString())){
				toShow(R.string.id_empty_bank);
				return;
			}else if(et_cardnum_addbank.getText().toString().length()<12){
				toShow(R.string.card_sum_bank);
				return;
			}else{
				params.put("Ono", et_cardnum_addbank.getText().toString().trim());
				requestData("u/cardBinQuery", null, requestCallBackCardBin);//查询接口
			}
			break;
		case R.id.btn_left:
			Utils.hidenSoftInput(mContext, et_name_addbank, et_idCard_addbank, et_cardnum_addbank);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Until a bank is picked here bankId stays null and binding is refused; the id stored now
		// is what the bind request later sends.
		if(resultCode == BANKLIST_RESULT && data != null){
			tv_bankname_addbank.setText(data.getStringExtra("bankname"));
			bankId = data.getStringExtra("bankid");
			tv_xianer_addbank.setText(data.getStringExtra("limits"));
		}
	}

	/**
	 * Runs only after the card-number query; a failed query stops before binding and shows an
	 * invalid-card message.
	 */
	RequestCallBack requestCallBackCardBin = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if(success){
				//调绑定接口
				params.put("userId", Settings.getString("uid", null, false));
				params.put("bankId", bankId);
				params.put("bankName", et_kaihuhang_addbank.getText().toString());
				params.put("cardNum", et_cardnum_addbank.getText().toString());
				params.put("idcardName", et_name_addbank.getText().toString());
				// A prefilled ID is sent from the intent because the field only holds its masked
				// form.
				if(!TextUtils.isEmpty(idcardNum)){
					params.put("idcardNum", idcardNum);
				}else{
					params.put("idcardNum", et_idCard_addbank.getText().toString());
				}
				// userId and mobile come from stored settings, not from this screen.
				params.put("mobile", Settings.getString("user_code", null, false));
				requestData("u/bundCreditCard", null, requestCallBack);
			}else{
				toShow("请输入有效的银行卡号");
			}
		}
	};
//调用绑定银行卡接口
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			// Code 506 is singled out as the card already being bound; other failures show the
			// server message.
			if(success){
				Utils.toRightAnimForResult(mContext, null);
			}else if(code == 506){
				toShow("您已经绑定过该银行卡");
			}else{
				toShow(msg);
			}
		}
	};
	
	@Override
	protected void onStop() {
		Utils.hidenSoftInput(mContext, et_name_addbank, et_idCard_addbank, et_cardnum_addbank);
		super.onStop();
	}

}
