/*
 * Gson-mapped person record linked to a village by id, with a mobile number and a pad name. It
 * holds three string flags, police, favorite and sync, and each reads as true only when it equals
 * "1". Deletion is a real boolean instead.
 */
package com.velrivia.s10.model;

import com.google.gson.annotations.SerializedName;

public class PersonModel {

    @SerializedName("isDeleted")
    private boolean deleted;

    @SerializedName("isPolice")
    private String police;

    @SerializedName("village_id")
    private String villageId;

    @SerializedName("sync")
    private String sync;

    @SerializedName("mobile")
    private String personMobile;

    /**
     * The JSON key is IsFav with a capital I, unlike the isDeleted and isPolice keys.
     */
    @SerializedName("IsFav")
    private String favorite;

    @SerializedName("name")
    private String personName;

    @SerializedName("id")
    private String personId;

    @SerializedName("padname")
    private String padName;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setDeleted(boolean value) {
        this.deleted = value;
    }

    public void setFavorite(String value) {
        this.favorite = value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setPolice(String value) {
        this.police = value;
    }

    /**
     * Calls equals on favorite, so favorite must be set before this runs. Only the exact string
     * "1" gives true; e.g. "0" and "true" both give false.
     */
    public boolean isFavorite() {
        return favorite.equals("1");
    }

    public void setPadName(String padName) {
        this.padName = padName;
    }

    /**
     * Same rule as isFavorite: only the exact string "1" counts as police, and a null police
     * throws.
     */
    public boolean isPolice() {
        return police.equals("1");
    }

    public String getPadName() {
        return padName;
    }

    public void setPersonMobile(String personMobile) {
        this.personMobile = personMobile;
    }

    public String getPersonMobile() {
        return personMobile;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getSync() {
        return sync;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getVillageId() {
        return villageId;
    }

    /**
     * Returns a boxed Boolean, unlike isFavorite and isPolice, though it is computed the same way
     * from sync.
     */
    public Boolean isSynced() {
        return sync.equals("1");
    }
}
