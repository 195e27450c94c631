/*
 * Holds one report row as strings: a title, a note, a value, and three counters that start at "0".
 * A row therefore reads zero until its counters are set.
 */
package com.velrivia.s10.model;

public class ReportModel {

    private String title;
    private String note;
    /**
     * The counts are strings, so any arithmetic on them needs parsing first, and a non-numeric
     * value would fail that parse.
     */
    private String count = "0";
    private String total = "0";
    private String value;
    private String failed = "0";

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }
}
