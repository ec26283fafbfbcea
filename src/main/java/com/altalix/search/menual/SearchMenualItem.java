package com.altalix.search.menual;

/**
 * One manual entry from Manual/SettingManual_List.asp. Every field holds the string read from the
 * response by SearchMenualActivity.parseMemberList.
 */
public class SearchMenualItem {

    /**
     * 서비스매뉴얼 고유번호
     */
    private String sm_idx;
    /**
     * 자동차 제조사 이름
     */
    private String sm_carmaker;
    /**
     * 자동차 이름
     */
    private String sm_carname;
    /**
     * Registration date as received. It is stored but not shown in the manual list row.
     */
    private String sm_registdate;

    /**
     * @return the sm_idx
     */
    public String getSm_idx() {
        return sm_idx;
    }

    /**
     * @param sm_idx the sm_idx to set
     */
    public void setSm_idx(String sm_idx) {
        this.sm_idx = sm_idx;
    }

    /**
     * @return the sm_carmaker
     */
    public String getSm_carmaker() {
        return sm_carmaker;
    }

    /**
     * @param sm_carmaker the sm_carmaker to set
     */
    public void setSm_carmaker(String sm_carmaker) {
        this.sm_carmaker = sm_carmaker;
    }

    /**
     * @return the sm_carname
     */
    public String getSm_carname() {
        return sm_carname;
    }

    /**
     * @param sm_carname the sm_carname to set
     */
    public void setSm_carname(String sm_carname) {
        this.sm_carname = sm_carname;
    }

    /**
     * @return the sm_registdate
     */
    public String getSm_registdate() {
        return sm_registdate;
    }

    /**
     * @param sm_registdate the sm_registdate to set
     */
    public void setSm_registdate(String sm_registdate) {
        this.sm_registdate = sm_registdate;
    }

}
