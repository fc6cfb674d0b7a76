/*
 * Plain holder for one day's attendance data, all kept as Strings: a date, a title, and eight
 * numbered realTime slots alongside eight numbered shouldTime slots. Each field has a getter and a
 * setter that store or return the value unchanged, with no parsing, format check or null handling.
 * Every field is therefore null until its setter runs. The class links nothing between slots;
 * pairing realTimeN with shouldTimeN by their shared number is left to the code that fills and
 * reads them.
 */
package com.telvovex.dxs.entity;

public class AttendanceRecordEntity {

    /**
     * Kept as raw text; no date format is checked or enforced here.
     */
    private String attendDate;
    /**
     * Slots 1 to 8 are separate fields rather than an array, so adding a slot means a new field
     * plus its own getter and setter.
     */
    private String realTime1;
    private String realTime2;
    private String realTime3;
    private String realTime4;
    private String realTime5;
    private String realTime6;
    private String realTime7;
    private String realTime8;
    /**
     * Numbered 1 to 8 like the realTime slots; the shared number is the only thing tying a
     * shouldTime slot to a realTime slot.
     */
    private String shouldTime1;
    private String shouldTime2;
    private String shouldTime3;
    private String shouldTime4;
    private String shouldTime5;
    private String shouldTime6;
    private String shouldTime7;
    private String shouldTime8;
    private String title;
    /**
     * Getters return whatever the matching setter last stored, including null or an empty string.
     */
    public String getRealTime1() {
        return realTime1;
    }

    public void setRealTime1(String realTime1) {
        this.realTime1 = realTime1;
    }

    public String getRealTime2() {
        return realTime2;
    }

    public void setRealTime2(String realTime2) {
        this.realTime2 = realTime2;
    }

    public String getRealTime3() {
        return realTime3;
    }

    public void setRealTime3(String realTime3) {
        this.realTime3 = realTime3;
    }

    public String getRealTime4() {
        return realTime4;
    }

    public void setRealTime4(String realTime4) {
        this.realTime4 = realTime4;
    }

    public String getRealTime5() {
        return realTime5;
    }

    public void setRealTime5(String realTime5) {
        this.realTime5 = realTime5;
    }

    public String getRealTime6() {
        return realTime6;
    }

    public void setRealTime6(String realTime6) {
        this.realTime6 = realTime6;
    }

    public String getRealTime7() {
        return realTime7;
    }

    public void setRealTime7(String realTime7) {
        this.realTime7 = realTime7;
    }

    public String getRealTime8() {
        return realTime8;
    }

    public void setRealTime8(String realTime8) {
        this.realTime8 = realTime8;
    }

    public String getShouldTime1() {
        return shouldTime1;
    }

    public void setShouldTime1(String shouldTime1) {
        this.shouldTime1 = shouldTime1;
    }

    public String getShouldTime2() {
        return shouldTime2;
    }

    public void setShouldTime2(String shouldTime2) {
        this.shouldTime2 = shouldTime2;
    }

    public String getShouldTime3() {
        return shouldTime3;
    }

    public void setShouldTime3(String shouldTime3) {
        this.shouldTime3 = shouldTime3;
    }

    public String getShouldTime4() {
        return shouldTime4;
    }

    public void setShouldTime4(String shouldTime4) {
        this.shouldTime4 = shouldTime4;
    }

    public String getShouldTime5() {
        return shouldTime5;
    }

    public void setShouldTime5(String shouldTime5) {
        this.shouldTime5 = shouldTime5;
    }

    public String getShouldTime6() {
        return shouldTime6;
    }

    public void setShouldTime6(String shouldTime6) {
        this.shouldTime6 = shouldTime6;
    }

    public String getShouldTime7() {
        return shouldTime7;
    }

    public void setShouldTime7(String shouldTime7) {
        this.shouldTime7 = shouldTime7;
    }

    public String getShouldTime8() {
        return shouldTime8;
    }

    public void setShouldTime8(String shouldTime8) {
        this.shouldTime8 = shouldTime8;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(String attendDate) {
        this.attendDate = attendDate;
    }


}
