/*
 * Pairs a label with either an int value or a second string; whichever the chosen constructor
 * skips stays 0 or null.
 */
package com.talnotec.zhixuan.model;

public class TextValueObj {
	public TextValueObj(String text, int value){
		this.text = text;
		this.value = value;
	}
	public TextValueObj(String text, String text2){
		this.text = text;
		this.text2 = text2;
	}
	public String text;
	public String text2;
	public int value;
}
