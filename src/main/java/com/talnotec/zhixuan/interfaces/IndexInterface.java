/*
 * Passes a chosen index back to the caller.
 */
package com.talnotec.zhixuan.interfaces;

public interface IndexInterface {
	public void callback(int index);
}
