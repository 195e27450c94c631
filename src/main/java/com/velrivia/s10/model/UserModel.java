/*
 * Gson-mapped user record holding an id, a district id, a mobile number, a string sync flag and a
 * deleted boolean. The id has a getter but no setter among this class's methods, so here it gets a
 * value only through Gson.
 */
package com.velrivia.s10.model;

import com.google.gson.annotations.SerializedName;

public class UserModel {

    /**
     * The JSON key is districtid, with no underscore, unlike keys such as district_id elsewhere.
     */
    @SerializedName("districtid")
    private String districtId;

    @SerializedName("id")
    private String userId;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("sync")
    private String sync;

    @SerializedName("isDeleted")
    private boolean deleted;

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getSync() {
        return sync;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * True only when sync is exactly "1"; sync must be non-null before calling.
     */
    public Boolean isSynced() {
        return sync.equals("1");
    }


    @Override
    public String toString() {
        // Labels the fields with names that differ from the JSON keys, e.g. userMobileNo for
        // mobile.
        return "AddUserModel{" +
                "id='" + userId + '\'' +
                ", districtid='" + districtId + '\'' +
                ", userMobileNo='" + mobile + '\'' +
                ", sync='" + sync + '\'' +
                ", isDeleted=" + deleted +
                '}';
    }
}
