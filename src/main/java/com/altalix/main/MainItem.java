/*
 * Plain data holder for one order record plus four count values, built with the no-argument
 * constructor and filled through setters. Every field is a String, so dates, hours, payments and
 * counts stay as text and any parsing or arithmetic is left to the caller. Getters and setters
 * only read and assign, with no validation or conversion, and a field stays null until its setter
 * is called.
 */
package com.altalix.main;

/**
 * No constructor is declared, so a new instance has every field null, and a getter returns null
 * for any field that was never set.
 */
public class MainItem {
	
	private String or_workdate;
	private String or_idx;
	private String or_ordernum;
	private String or_maker;
	private String or_type;
	private String or_name;
	private String or_orddate;
	/**
	 * The order time is held in two separate text fields, or_ordtime_hour and or_ordtime_minite,
	 * and nothing here joins them into one value or checks their range, so a caller needing a full
	 * time must combine them itself.
	 */
	private String or_ordtime_hour;
	private String or_ordtime_minite;
	private String or_username;
	private String or_carmaker;
	private String or_carmodel;
	private String or_grname;
	private String or_groupPay;
	/**
	 * Both or_groupPay and or_comPay are Strings, so an amount keeps whatever formatting it was
	 * set with and has to be parsed before use in arithmetic.
	 */
	private String or_comPay;
	private String or_hp;
	private String or_registdate;
	private String or_address1;
	private String or_address2;
	/**
	 * or_workType, or_state and or_payType are free-form Strings with no fixed set of allowed
	 * values enforced here, so any comparison against expected codes has to happen where they are
	 * read.
	 */
	private String or_workType;
	private String or_state;
	private String or_payType;
	private String or_payment;
	private String or_memo;
	private String or_chanel;
	private String or_workmemo;
	private String or_imported;
	private String or_rvsuvinstall;
	private String or_desorption;
	
	/**
	 * The four count fields below are Strings rather than integers, so a value such as "12" must
	 * be parsed before it can be added or compared, and a null or non-numeric value only fails at
	 * that parse.
	 */
	private String mainNum;
	private String ingNum;
	private String finishNum;
	private String cancelNum;
	
	
	
	/**
	 * Accessors for or_workdate and the other later fields are not in declaration order, but each
	 * one only returns or assigns its own field, so reordering them changes nothing.
	 */
	public String getOr_workdate() {
		return or_workdate;
	}
	public void setOr_workdate(String or_workdate) {
		this.or_workdate = or_workdate;
	}
	public String getOr_desorption() {
		return or_desorption;
	}
	public void setOr_desorption(String or_desorption) {
		this.or_desorption = or_desorption;
	}
	public String getOr_rvsuvinstall() {
		return or_rvsuvinstall;
	}
	public void setOr_rvsuvinstall(String or_rvsuvinstall) {
		this.or_rvsuvinstall = or_rvsuvinstall;
	}
	public String getOr_imported() {
		return or_imported;
	}
	public void setOr_imported(String or_imported) {
		this.or_imported = or_imported;
	}
	public String getOr_workmemo() {
		return or_workmemo;
	}
	public void setOr_workmemo(String or_workmemo) {
		this.or_workmemo = or_workmemo;
	}
	public String getOr_chanel() {
		return or_chanel;
	}
	public void setOr_chanel(String or_chanel) {
		this.or_chanel = or_chanel;
	}
	public String getOr_idx() {
		return or_idx;
	}
	public void setOr_idx(String or_idx) {
		this.or_idx = or_idx;
	}
	public String getOr_ordernum() {
		return or_ordernum;
	}
	public void setOr_ordernum(String or_ordernum) {
		this.or_ordernum = or_ordernum;
	}
	public String getOr_maker() {
		return or_maker;
	}
	public void setOr_maker(String or_maker) {
		this.or_maker = or_maker;
	}
	public String getOr_type() {
		return or_type;
	}
	public void setOr_type(String or_type) {
		this.or_type = or_type;
	}
	
	public String getOr_name() {
		return or_name;
	}
	public void setOr_name(String or_name) {
		this.or_name = or_name;
	}
	public String getOr_orddate() {
		return or_orddate;
	}
	public void setOr_orddate(String or_orddate) {
		this.or_orddate = or_orddate;
	}
	public String getOr_ordtime_hour() {
		return or_ordtime_hour;
	}
	public void setOr_ordtime_hour(String or_ordtime_hour) {
		this.or_ordtime_hour = or_ordtime_hour;
	}
	public String getOr_ordtime_minite() {
		return or_ordtime_minite;
	}
	public void setOr_ordtime_minite(String or_ordtime_minite) {
		this.or_ordtime_minite = or_ordtime_minite;
	}
	public String getOr_username() {
		return or_username;
	}
	public void setOr_username(String or_username) {
		this.or_username = or_username;
	}
	public String getOr_carmaker() {
		return or_carmaker;
	}
	public void setOr_carmaker(String or_carmaker) {
		this.or_carmaker = or_carmaker;
	}
	public String getOr_carmodel() {
		return or_carmodel;
	}
	public void setOr_carmodel(String or_carmodel) {
		this.or_carmodel = or_carmodel;
	}
	public String getOr_grname() {
		return or_grname;
	}
	public void setOr_grname(String or_grname) {
		this.or_grname = or_grname;
	}
	public String getOr_groupPay() {
		return or_groupPay;
	}
	public void setOr_groupPay(String or_groupPay) {
		this.or_groupPay = or_groupPay;
	}
	public String getOr_comPay() {
		return or_comPay;
	}
	public void setOr_comPay(String or_comPay) {
		this.or_comPay = or_comPay;
	}
	public String getOr_hp() {
		return or_hp;
	}
	public void setOr_hp(String or_hp) {
		this.or_hp = or_hp;
	}
	public String getOr_registdate() {
		return or_registdate;
	}
	public void setOr_registdate(String or_registdate) {
		this.or_registdate = or_registdate;
	}
	public String getOr_address1() {
		return or_address1;
	}
	public void setOr_address1(String or_address1) {
		this.or_address1 = or_address1;
	}
	public String getOr_address2() {
		return or_address2;
	}
	public void setOr_address2(String or_address2) {
		this.or_address2 = or_address2;
	}
	public String getOr_workType() {
		return or_workType;
	}
	public void setOr_workType(String or_workType) {
		this.or_workType = or_workType;
	}
	public String getOr_state() {
		return or_state;
	}
	public void setOr_state(String or_state) {
		this.or_state = or_state;
	}
	public String getOr_payType() {
		return or_payType;
	}
	public void setOr_payType(String or_payType) {
		this.or_payType = or_payType;
	}
	public String getOr_payment() {
		return or_payment;
	}
	public void setOr_payment(String or_payment) {
		this.or_payment = or_payment;
	}
	public String getOr_memo() {
		return or_memo;
	}
	public void setOr_memo(String or_memo) {
		this.or_memo = or_memo;
	}
	 
	public String getMainNum() {
		return mainNum;
	}
	public void setMainNum(String mainNum) {
		this.mainNum = mainNum;
	}
	public String getIngNum() {
		return ingNum;
	}
	public void setIngNum(String ingNum) {
		this.ingNum = ingNum;
	}
	public String getFinishNum() {
		return finishNum;
	}
	public void setFinishNum(String finishNum) {
		this.finishNum = finishNum;
	}
	public String getCancelNum() {
		return cancelNum;
	}
	public void setCancelNum(String cancelNum) {
		this.cancelNum = cancelNum;
	}
	
}
