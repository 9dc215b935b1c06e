/*
 * Plain holder for one stored guide: the storage helper fills it, and the menu, the alarm path and
 * the tests read it. A changed instance is only persisted when it is written back with
 * updateGuide.
 */
package com.rallenex.loveeverydaylite.entity;

/**
 * One row of the guide table: which guide file, its name, the day reached, the date of the last
 * advance and its GuideStatus ordinal.
 */
public class Guide {

    /**
     * Assigned by the storage; GuideOpenHelperTest expects each later guide to get a higher id.
     */
    private int id;
    private String xml;
    private String name;
    /**
     * 0 means the introduction; a guide is finished when this reaches totalDays, for example 16 of
     * 16.
     */
    private int currentDay;
    private int totalDays;
    /**
     * Day of the month of the last advance. The alarm skips a guide whose value equals today, so
     * each guide advances at most once a day.
     */
    private int dateDay;
    private int dateMonth;
    /**
     * Stored as an ordinal, so reordering GuideStatus would change what existing rows mean.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getDateDay() {
        return dateDay;
    }

    public void setDateDay(int dateDay) {
        this.dateDay = dateDay;
    }

    public int getDateMonth() {
        return dateMonth;
    }

    public void setDateMonth(int dateMonth) {
        this.dateMonth = dateMonth;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
