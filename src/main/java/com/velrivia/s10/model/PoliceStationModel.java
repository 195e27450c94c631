/*
 * Gson-mapped police station record holding a station name and number, the id of its district and
 * a district name for display. sync is a string flag and deletion is a boolean.
 */
package com.velrivia.s10.model;

import com.google.gson.annotations.SerializedName;

public class PoliceStationModel {

    @SerializedName("police_station_name")
    private String policeStationName;

    @SerializedName("sync")
    private String sync;

    /**
     * Kept as a string, so the number is compared and displayed as text rather than as arithmetic.
     */
    @SerializedName("police_station_number")
    private String policeStationNumber;

    @SerializedName("isDeleted")
    private boolean deleted;

    @SerializedName("id")
    private String id;

    @SerializedName("district_id")
    private String districtId;

    /**
     * Starts empty and stays empty when the JSON lacks district_name, so display code gets a
     * non-null value unless the payload sends an explicit null.
     */
    @SerializedName("district_name")
    private String districtName = "";

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getPoliceStationName() {
        return policeStationName;
    }

    public void setPoliceStationNumber(String policeStationNumber) {
        this.policeStationNumber = policeStationNumber;
    }

    public String getPoliceStationNumber() {
        return policeStationNumber;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getSync() {
        return sync;
    }

    /**
     * Returns true only for sync equal to "1"; e.g. "0" gives false. An unset sync makes the call
     * throw NullPointerException.
     */
    public Boolean isSynced() {
        return sync.equals("1");
    }
}
