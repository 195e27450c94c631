/*
 * Plain district record with an integer id and a name. toString renders every field with
 * district_name-style labels.
 */
package com.velrivia.s10.model;

public class DistrictModel {
    private int id;
    private String name;
    private String nameEnd;
    private String sync;

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }


    @Override
    public String toString() {
        // Labels name as district_name and nameEnd as district_name_End, which differ from the
        // field names.
        return "DistrictModel{" +
                "id=" + id +
                ", district_name='" + name + '\'' +
                ", district_name_End='" + nameEnd + '\'' +
                ", sync='" + sync + '\'' +
                '}';
    }
}
