/*
 * Reports which bank list item was chosen, by its position.
 */
package com.talnotec.zhixuan.interfaces;

public interface BankCallBack {
	public void bankItemCallBack(int position);
}
