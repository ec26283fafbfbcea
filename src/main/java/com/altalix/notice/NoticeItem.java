/*
 * Holds one notice record: index, title, content and registration date, all kept as strings, plus
 * a read flag, each behind a plain getter and setter that stores or returns the value with no
 * checks.
 */
package com.altalix.notice;

public class NoticeItem {
	
	private String nt_idx;
	private String nt_title;
	private String nt_content;
	private String nt_registdate;
	/**
	 * A primitive boolean, so a notice built without calling the setter counts as unread (false),
	 * never null.
	 */
	private boolean nt_readFlag;
	
	public String getNt_idx() {
		return nt_idx;
	}
	public void setNt_idx(String nt_idx) {
		this.nt_idx = nt_idx;
	}
	public String getNt_title() {
		return nt_title;
	}
	public void setNt_title(String nt_title) {
		this.nt_title = nt_title;
	}
	public String getNt_content() {
		return nt_content;
	}
	public void setNt_content(String nt_content) {
		this.nt_content = nt_content;
	}
	public String getNt_registdate() {
		return nt_registdate;
	}
	public void setNt_registdate(String nt_registdate) {
		this.nt_registdate = nt_registdate;
	}
	public boolean isNt_readFlag() {
		return nt_readFlag;
	}
	public void setNt_readFlag(boolean nt_readFlag) {
		this.nt_readFlag = nt_readFlag;
	}
}
