/*
 * Describes one setting by name, region, description and code. Its active and enabled flags are
 * held as strings and read as true only when equal to "1".
 */
package com.velrivia.s10.model;

public class SettingModel {
    private String name;
    private String region;
    private String description;
    private String code;
    private String active;
    private String enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    /**
     * enabled must be set before this runs, because equals is called on it. "1" gives true; "0",
     * "yes" or "" give false.
     */
    public boolean isEnabled() {
        return enabled.equals("1");
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Same rule as isEnabled, applied to active; a null active throws NullPointerException.
     */
    public boolean isActive() {
        return active.equals("1");
    }

    public String getDescription() {
        return description;

    }

    public void setDescription(String description) {
        this.description = description;

    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
