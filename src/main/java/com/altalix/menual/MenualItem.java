/*
 * Holds one manual entry (pm_idx, pm_maker, pm_type, pm_name, pm_registdate) as Strings, filled by
 * MenualActivity from the server JSON keys of the same names.
 */
package com.altalix.menual;

public class MenualItem {
	
	private String pm_idx;
	private String pm_maker;
	private String pm_type;
	private String pm_name;
	private String pm_registdate;
	
	public String getPm_idx() {
		return pm_idx;
	}
	public void setPm_idx(String pm_idx) {
		this.pm_idx = pm_idx;
	}
	public String getPm_maker() {
		return pm_maker;
	}
	public void setPm_maker(String pm_maker) {
		this.pm_maker = pm_maker;
	}
	public String getPm_type() {
		return pm_type;
	}
	public void setPm_type(String pm_type) {
		this.pm_type = pm_type;
	}
	public String getPm_name() {
		return pm_name;
	}
	public void setPm_name(String pm_name) {
		this.pm_name = pm_name;
	}
	public String getPm_registdate() {
		return pm_registdate;
	}
	public void setPm_registdate(String pm_registdate) {
		this.pm_registdate = pm_registdate;
	}

}
