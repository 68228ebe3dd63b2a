/*
 * Holds one bank entry read from JSON: parse fills id, name, logo path and limits with optString,
 * so a missing key gives an empty string rather than null. isSelected is never set by parse and
 * starts false.
 */
package com.talnotec.zhixuan.mainzhifu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 银行model
 */
public class Bank implements Serializable {
    public String bankid;
    public String bankname;
    public String logoPath;
    public String limits;


    public boolean isSelected;

    public static Bank parse(JSONObject jsonObject) {
        Bank bank = new Bank();
        // The JSON key is "bankId" with a capital I, unlike the field; JSON lookup is
        // case-sensitive, so the spelling must match exactly.
        bank.setBankid(jsonObject.optString("bankId"));
        bank.setBankname(jsonObject.optString("bankname"));
        bank.setLogoPath(jsonObject.optString("logoPath"));

        bank.limits=jsonObject.optString("limits");

        return bank;
    }

    public String getBankid() {
        return bankid;
    }

    public void setBankid(String bankid) {
        this.bankid = bankid;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
