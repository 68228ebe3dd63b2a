/*
 * Holds one bank card built from JSON. parse copies four keys with optString, so absent keys
 * become empty strings; idcardName and idcardNum are not read there and stay null unless assigned
 * elsewhere.
 */
package com.talnotec.zhixuan.mainzhifu.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BankCard implements Serializable {
    private static final long serialVersionUID = 1L;
    public String bankName;
    public String cardNum;
    public String cardId;
    public String logoPath;
    public String idcardName;
    public String idcardNum;


    public static BankCard parse(JSONObject jsonObject) {
        BankCard bankCard = new BankCard();
        bankCard.bankName = jsonObject.optString("bankName");
        bankCard.cardNum = jsonObject.optString("cardNum");
        bankCard.cardId = jsonObject.optString("cardId");
        bankCard.logoPath = jsonObject.optString("logoPath");

        return bankCard;
    }
}
