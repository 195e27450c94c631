/*
 * Plain holder for one search row; RecordMapper.parseStationInfos builds lists of these for
 * AdvanceSearchFragment. The getters and setters read or write their field with no checks. The
 * fragment reads id, districtId and villageName to fill the extras it sends to S10_User_Activity.
 */
package com.velrivia.s10.advancesearch;

import com.google.gson.annotations.SerializedName;

/**
 * One search result row. Each field takes the key named in its SerializedName annotation. All values are
 * strings, including the ids.
 */
public class Village {
    /**
     * chowki has a getter but no setter, so it is filled only through the annotated field.
     */
    @SerializedName("chowki")
    private String chowki;
    /**
     * The fragment passes this through String.valueOf, so a null value reaches the intent as the
     * text "null".
     */
    @SerializedName("district_id")
    private String districtId;
    @SerializedName("district_name")
    private String districtName;
    @SerializedName("id")
    private String id;
    @SerializedName("police_station_name")
    private String policeStationName;
    @SerializedName("police_station_number")
    private String policeStationNumber;
    @SerializedName("village_name")
    private String villageName;

    public String getChowki() {
        return this.chowki;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictId() {
        return this.districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDistrictName() {
        return this.districtName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }

    public String getPoliceStationName() {
        return this.policeStationName;
    }

    public void setPoliceStationNumber(String policeStationNumber) {
        this.policeStationNumber = policeStationNumber;
    }

    public String getPoliceStationNumber() {
        return this.policeStationNumber;
    }

    public void setVillageName(String vname) {
        this.villageName = vname;
    }

    public String getVillageName() {
        return this.villageName;
    }
}
