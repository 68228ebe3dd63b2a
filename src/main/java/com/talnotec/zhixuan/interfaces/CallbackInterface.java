/*
 * Single yes-or-no callback, with the same shape as ConfirmInterface.
 */
package com.talnotec.zhixuan.interfaces;

public interface CallbackInterface {
	public void operation(boolean isConfirm);
}
