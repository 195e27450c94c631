/*
 * Gson-mapped record for a chowki. It ties the chowki to a police station by id and carries that
 * station's name for display. The sync flag is a string where "1" means true.
 */
package com.velrivia.s10.model;

import com.google.gson.annotations.SerializedName;

public class ChowkiModel {

    @SerializedName("sync")
    private String sync;

    @SerializedName("chowki_name")
    private String chowkiName;

    @SerializedName("police_station_id")
    private String policeStationId;

    /**
     * Bound to the JSON key isDeleted as a real boolean, unlike the string sync flag.
     */
    @SerializedName("isDeleted")
    private boolean deleted;

    @SerializedName("id")
    private String chowkiId;

    /**
     * Starts as an empty string and keeps that value when the JSON lacks police_station_name; an
     * explicit JSON null still overwrites it.
     */
    @SerializedName("police_station_name")
    private String policeStationName = "";

    public String getChowkiName() {
        return chowkiName;
    }

    public void setChowkiName(String chowkiName) {
        this.chowkiName = chowkiName;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public String getChowkiId() {
        return chowkiId;
    }

    public void setChowkiId(String chowkiId) {
        this.chowkiId = chowkiId;
    }

    public void setPoliceStationId(String policeStationId) {
        this.policeStationId = policeStationId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getPoliceStationId() {
        return policeStationId;
    }

    public void setPoliceStationName(String policeStationName) {
        this.policeStationName = policeStationName;
    }

    public String getPoliceStationName() {
        return policeStationName;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getSync() {
        return sync;
    }

    /**
     * Returns true only when sync is exactly "1"; e.g. "0" gives false. sync must be set first,
     * since a null value makes equals throw NullPointerException.
     */
    public Boolean isSynced() {
        return sync.equals("1");
    }
}
