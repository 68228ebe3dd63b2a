/*
 * Reports a city dialog's outcome: confirm, selection state, province change and city.
 */
package com.talnotec.zhixuan.interfaces;

public interface CityInterface {
	public void operation(boolean isConfirm, boolean isSelectCity,
			boolean isProvinceSelectChange,String city);
}
