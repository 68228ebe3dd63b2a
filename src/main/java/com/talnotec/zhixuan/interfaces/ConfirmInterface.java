/*
 * Receives a confirm dialog's answer; AsyncRequest's re-login handler implements it.
 */
package com.talnotec.zhixuan.interfaces;

public interface ConfirmInterface {
	public void operation(boolean isConfirm);
}
