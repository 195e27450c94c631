/*
 * Gson-mapped village record that points up the hierarchy by chowki id and police id. It carries
 * the chowki and police station names for display. sync is a string where "1" means true, and
 * deletion is a boolean.
 */
package com.velrivia.s10.model;

import com.google.gson.annotations.SerializedName;

public class VillageModel {

    @SerializedName("sync")
    private String sync;

    @SerializedName("chowki_id")
    private String chowkiId;

    /**
     * Uses the JSON key police_id, while the matching display name comes from police_station_name.
     */
    @SerializedName("police_id")
    private String policeId;

    @SerializedName("isDeleted")
    private boolean deleted;

    @SerializedName("id")
    private String villageId;

    @SerializedName("village_name")
    private String villageName;

    /**
     * Both display names start empty and keep that value when their keys are missing from the
     * JSON. A view can then show them without a null check, unless the payload sends an explicit
     * null.
     */
    @SerializedName("chowki_name")
    private String chowkiName = "";

    @SerializedName("police_station_name")
    private String policeStationName = "";

    public String getChowkiId() {
        return chowkiId;
    }

    public void setChowkiId(String chowkiId) {
        this.chowkiId = chowkiId;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public String getChowkiName() {
        return chowkiName;
    }

    public void setChowkiName(String chowkiName) {
        this.chowkiName = chowkiName;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public void setPoliceId(String policeId) {
        this.policeId = policeId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getPoliceId() {
        return policeId;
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

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getVillageName() {
        return villageName;
    }

    /**
     * Returns true only for sync equal to "1"; e.g. "0" gives false, and an unset sync throws
     * NullPointerException.
     */
    public Boolean isSynced() {
        return sync.equals("1");
    }
}
