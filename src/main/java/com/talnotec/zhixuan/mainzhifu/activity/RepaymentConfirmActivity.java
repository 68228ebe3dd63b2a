/*
 * A purchase confirmation screen for a financing product. It reads the product details from the
 * launching intent and loads the user's identity and bound cards from the server. As the user
 * types an amount, it shows a live projected income and the amount left to pay. Card and voucher
 * choices come back from other screens through onActivityResult with request codes 3 and 4, and
 * they overwrite the shared card fields and juan_money. The buy button fills the inherited params
 * map, posts it, and on success passes the returned codeStr and url to FuYouActivity.
 */
package com.talnotec.zhixuan.mainzhifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainmyasset.activity.CouponAssetsActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.mainzhifu.model.BankCard;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentConfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_repayment_btn,tv_date_shouyi,tv_repayment_card,tv_zhuce_xieyi,tv_repayment_quan,tv_repayment_last;
	private CheckBox cb_zhifu;
	private EditText tv_repayment_money;
	/**
	 * Amount text read when the buy button is tapped; onClick's voucher case declares its own
	 * local of the same name.
	 */
	private String bitAmount;
	/**
	 * Trimmed input from the latest edit; nested listener calls also write it.
	 */
	private String et_money;
	private TextView tv_yuji_shouyi;
	private Intent intent;
	private int comeFrom;
	private String finId,indexData;
	private String sellamount;
	private String endDate;
	private String finname;
	private String bitLimit;
	private String finRate;
	private ConfirmDialog confirmDialog;
	private List<BankCard> list = new ArrayList<BankCard>();
	/**
	 * Full number of the selected card; the screen only shows it masked.
	 */
	private String ono;
	private String name;
	private String sfz;
	private String cardId;
	/**
	 * Voucher id, its face value as text, and that value parsed; juan_money stays 0 until a
	 * voucher is picked.
	 */
	private String juanId;
	private String juanAccount;
	private int juan_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_repayment_confirmation_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		// confirmInterface is set by a field initializer, so it already exists when this runs.
		confirmDialog = new ConfirmDialog(mContext, confirmInterface, false);
		tv_repayment_btn = (TextView) findViewById(R.id.tv_repayment_btn);
		tv_repayment_money = (EditText) findViewById(R.id.tv_repayment_money);
		tv_yuji_shouyi = (TextView) findViewById(R.id.tv_yuji_shouyi);
		tv_repayment_card = (TextView) findViewById(R.id.tv_repayment_card);
		tv_date_shouyi = (TextView) findViewById(R.id.tv_date_shouyi);
		cb_zhifu = (CheckBox) findViewById(R.id.cb_zhifu);
		tv_zhuce_xieyi = (TextView) findViewById(R.id.tv_zhuce_xieyi);
		tv_repayment_quan = (TextView) findViewById(R.id.tv_repayment_quan);
		tv_repayment_last = (TextView) findViewById(R.id.tv_repayment_last);
		intent = getIntent();
		// Falls back to PRODUCT_DETAIL when the caller sent no comeFrom.
		comeFrom = intent.getIntExtra("comeFrom", YeMianCome.PRODUCT_DETAIL.getValue());
		finId = intent.getStringExtra("finId");
		sellamount = intent.getStringExtra("sellamount");
		finname = intent.getStringExtra("finname");
		bitLimit = intent.getStringExtra("bitLimit");
		finRate = intent.getStringExtra("finRate");
		endDate = intent.getStringExtra("endDate");
		indexData = intent.getStringExtra("indexData");
		setTitle(finname);
		getLeftBtn().setOnClickListener(this);
		//点击购买
		tv_repayment_btn.setOnClickListener(this);
		//点击注册协议
		tv_zhuce_xieyi.setOnClickListener(this);
		//选择银行卡
		tv_repayment_card.setOnClickListener(this);
		//选择代金券
		tv_repayment_quan.setOnClickListener(this);
		cb_zhifu.setEnabled(true);
		// Enabled but not clickable, so tapping does not toggle the checkbox.
		cb_zhifu.setClickable(false);
		if (!Utils.netWorkAvaliable(mContext)) {
			toShow(R.string.net_work_disable);
		} else {
			// Looks up the user by the stored mobile; requestCallBackUserInfo handles the reply
			// and picks the default card.
			params.put("mobile",Settings.getString("user_code","",false));
			requestData("u/getUserInfoByMobile", "", requestCallBackUserInfo);
		}
	}

	@Override
	public void initDataAfterOnCreate() {
		
		// Only the hint changes; this code enforces no range on the typed amount.
		if (indexData.equals("1")) {
			tv_repayment_money.setHint("起投金额  100~1000");
		} else {
			tv_repayment_money.setHint("起投金额  1000~20000");
		}
		
		/**
		 * 设置预计最终收益时间
		 */
		Calendar c = Calendar.getInstance();
		// Calendar is lenient, so going past the year's end rolls over; day 360 plus 30 days in a
		// 365-day year becomes day 25 of the next year.
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + Integer.parseInt(bitLimit));
		Date incomeDate = c.getTime();
		
		tv_date_shouyi.setText("预计最终收益时间：" + Utils.getDateStr(incomeDate));
		
		/**
		 * 购买金额输入变化监听
		 */
		tv_repayment_money.addTextChangedListener(new TextWatcher() {
		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				et_money = tv_repayment_money.getText().toString().trim();
				// Seven or more characters means 1,000,000 or more. Clearing the field re-enters
				// this listener, which sets et_money to empty. The rest of this outer call then
				// takes the empty branch as well.
				if (et_money.length() >= 7) {
					toShow("您输入的金额不正确，请重新输入");
					tv_repayment_money.setText("");
					tv_yuji_shouyi.setText("0.00");
				}
				if (TextUtils.isEmpty(et_money)) {
					
					tv_yuji_shouyi.setText("0.00");
					tv_repayment_last.setText("");
				} else {
					int money = Integer.parseInt(et_money);
					// Expected income is rate% / 365 × days × amount. For example, finRate "6",
					// bitLimit "30" and amount 1000 give 4.9315…, shown as "4.93". It is computed
					// exactly and cut to two decimals, never rounded; 5 shows as "5.00".
					BigDecimal shouyi = new BigDecimal(finRate).multiply(new BigDecimal(bitLimit)).multiply(BigDecimal.valueOf(money))
							.divide(BigDecimal.valueOf(36500), 2, RoundingMode.DOWN);
					tv_yuji_shouyi.setText(shouyi.toPlainString());
					// The payable amount is the typed amount minus the voucher; 1000 with a 50
					// voucher shows "950元". juan_money is kept when the voucher exceeds the
					// amount, so a later larger amount applies it again.
					if ((money - juan_money) >= 0) {
						
						tv_repayment_last.setText((money - juan_money) + "元");
						// Only relabel the voucher row when a voucher has actually been chosen.
						if (juan_money > 0) {
							tv_repayment_quan.setText("代金券抵扣     " + juanAccount + "元");
						}
					} else {
						tv_repayment_last.setText(money + "元");
						tv_repayment_quan.setText("代金券不可用");
					}
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Keeps the user's name and ID number, builds one BankCard per card entry tagged with that
	 * name, and makes the first card the default.
	 */
	RequestCallBack requestCallBackUserInfo = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean isOK) {
			if (isOK) {
				// Cleared first so that a repeated response does not append cards twice.
				list.clear();
				name = jData.optString("idcardName");
				sfz = jData.optString("idcardNum");
				JSONArray cards = jData.optJSONArray("cards");
				Utils.JSonArray(cards, records_of_page, new JsonInterface() {
					@Override
					public void parse(JSONObject jData, int index) {
						BankCard bankCard = BankCard.parse(jData);
						bankCard.idcardName = name;
						list.add(bankCard);
					}
				});
				
				// The placeholder text doubles as the "no card" marker that the buy button checks.
				if (list.size() == 0) {
					tv_repayment_card.setText("（未绑定）");
				} else {
					ono = list.get(0).cardNum;
					// Masks every word character except the last four, so "6222001234567890" shows
					// as "************7890".
					tv_repayment_card.setText(ono.substring(0, ono.length() - 4).replaceAll("\\w", "*") + ono.substring(ono.length() - 4));
					cardId = list.get(0).cardId;
				}
			}
		}
	};

	/**
	 * Used when the typed amount exceeds sellamount; confirming fills in the full sellable amount
	 * and cancelling sets "0".
	 */
	private ConfirmInterface confirmInterface = new ConfirmInterface() {
		@Override
		public void operation(boolean isConfirm) {
			if (isConfirm) {
				tv_repayment_money.setText(sellamount);
			} else {
				tv_repayment_money.setText("0");
			}
		}
	};
	
	/**
	 * 购买请求回调
	 */
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean isOK) {
			if (isOK) {
				String codeStr = jData.optString("codeStr", "");
				String url = jData.optString("url", "");
				intent = new Intent(mContext, FuYouActivity.class);
				intent.putExtra("codeStr", codeStr);
				intent.putExtra("url", url);
				Utils.toLeftAnim(mContext, intent, false);	
			} else {
				toShow(msg);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// isFastClick drops rapid repeated taps, which keeps a double tap from sending the
		// purchase twice.
		if (!Utils.isFastClick(v)) {
			switch (v.getId()) {
			case R.id.btn_left:
				// Hides the keyboard before leaving so it does not stay up over the previous
				// screen.
				Utils.hidenSoftInput(mContext, tv_repayment_money);
				Utils.toRightAnim(mContext);
				break;
			
			case R.id.tv_repayment_btn://点击购买发起请求
				bitAmount = tv_repayment_money.getText().toString().trim();
				String cardNum = tv_repayment_card.getText().toString().trim();
				// finId is put before validation, so it is already in params even when a check
				// below stops the request.
				params.put("finId", finId);
				if (TextUtils.isEmpty(bitAmount)) {
					toShow("请输入购买金额");
				} else if (Long.parseLong(bitAmount) > Long.parseLong(sellamount)) {
					confirmDialog.showDialog("购买金额错误，是否全额购买");
				} else {
					if (!TextUtils.isEmpty(bitAmount)) {
						params.put("bitAmount", bitAmount);
						// A voucher larger than the amount is shown as unusable and is not sent.
						params.put("juanId", Long.parseLong(bitAmount) >= juan_money ? juanId : "");
					}
					if (cardNum.equals("（未绑定）")) {
						toShow("请选择银行卡");
					} else {
						// Card and identity fields are only added when present, since they come
						// from either the user-info reply or a picked card.
						if (!TextUtils.isEmpty(cardId)) {
							params.put("cardId", cardId);
						}
						if (!TextUtils.isEmpty(ono)) {
							params.put("ono", ono);
						}
						if (!TextUtils.isEmpty(name)) {
							params.put("name", name);
						}
						if (!TextUtils.isEmpty(sfz)) {
							params.put("sfz", sfz);
						}
						requestData("u/buyfinancing", "", requestCallBack);
					}
				}
				break;
				
			case R.id.tv_zhuce_xieyi://点击注册协议
				intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("comeFrom", YeMianCome.PAY_XIEYI.getValue());
				intent.putExtra("url", RequestURL.PAY_XIEYI);
				Utils.toLeftAnim(mContext, intent, false);
				break;
				
			case R.id.tv_repayment_card://选择银行卡
				intent = new Intent(mContext, BankManageActivity.class);
				intent.putExtra("comeFrom", YeMianCome.PAY_DETAIL.getValue());
				// Request code 3 matches the card branch in onActivityResult.
				Utils.toLeftAnimForResult(mContext, intent, 3);
				break;
				
			case R.id.tv_repayment_quan://点击代金券
				String bitAmount = tv_repayment_money.getText().toString().trim();
				// A voucher can only be picked once an amount exists, because the result handler
				// parses that amount.
				if (TextUtils.isEmpty(bitAmount)) {
					toShow("请输入购买金额");
				} else {
					intent = new Intent(mContext, CouponAssetsActivity.class);
					intent.putExtra("comeFrom", YeMianCome.PAY_DETAIL.getValue());
					// Request code 4 matches the voucher branch in onActivityResult.
					Utils.toLeftAnimForResult(mContext, intent, 4);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked card replaces all four card fields together, so the buy request sends a
		// matching number, id, name and ID number.
		if (requestCode == 3 && resultCode == RESULT_OK && null != data) {
			comeFrom = data.getIntExtra("comeFrom", YeMianCome.BANK_MANAGE.getValue());
			BankCard bankCard = (BankCard) data.getSerializableExtra("bankCard");
			cardId = bankCard.cardId;
			ono = bankCard.cardNum;
			name = bankCard.idcardName;
			sfz = bankCard.idcardNum;
			tv_repayment_card.setText(ono.substring(0, ono.length() - 4).replaceAll("\\w", "*") + ono.substring(ono.length() - 4));
		}
		if (requestCode == 4 && resultCode == RESULT_OK && null != data) {
			juanAccount = data.getStringExtra("juanAccount");
			juanId = data.getStringExtra("juanId");
			String bitAmount = tv_repayment_money.getText().toString().trim();
			int buy_money = Integer.parseInt(bitAmount);
			juan_money = Integer.parseInt(juanAccount);
			// A value of -1 means no voucher was chosen. juan_money is reset to 0 so later edits
			// subtract nothing. Otherwise an amount of 1000 with a 1200 voucher gives -200, which
			// marks the voucher unusable and shows "1000元".
			if (juan_money != -1) {
				int last_money = buy_money - juan_money;
				if (last_money < 0) {
					tv_repayment_quan.setText("代金券不可用");
					tv_repayment_last.setText(bitAmount + "元");
				} else {
					tv_repayment_quan.setText("代金券抵扣     " + juanAccount + "元");
					tv_repayment_last.setText(last_money + "元");
				}
			} else {
				juan_money = 0;
				tv_repayment_quan.setText("(未使用)");
				tv_repayment_last.setText(bitAmount + "元");
			}
		}
	}

	@Override
	protected void onStop() {
		// Hides the keyboard whenever the screen stops, including when another screen opens on
		// top.
		Utils.hidenSoftInput(mContext, tv_repayment_money);
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the keyboard for the focused view and returns
		// hide's result instead of passing the event on.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
