/*
 * Callback receiving the six text views of an asset summary for animated display.
 */
package com.talnotec.zhixuan.interfaces;

import android.widget.TextView;

public interface AssetDialogInterface {
	public void showDialogAnim(TextView tv_total_money,
			TextView tv_total_sell_money, TextView tv_expectedInterest,
			TextView tv_yestoday_earnings, TextView tv_create_days_total_earnings,
			TextView tv_all_earnings);
}
