/*
 * Ten plain fields, each with a getter and setter that stores or returns the value as given, with
 * no checks and no parsing. A new bean has both times null and every flag false until a setter
 * runs.
 */
package com.rentedex.cmp.speech.data.model;

/** A user's assistant settings, copied out of SpeechSettingRealmBean. */
public class SpeechSettingBean {
    /**
     * Null until setStartTime is called; the bean keeps the text as set and never reads or checks
     * its format.
     */
    private String startTime;
    private String endTime;
    /**
     * All eight flags start false, so a copy that skips a setter reads that switch as off rather
     * than as unknown.
     */
    private boolean autoAwake;
    private boolean onOff;
    private boolean onShow;
    private boolean mainSwitch;
    private boolean cultureSwitch;
    private boolean statisticsSwitch;
    private boolean arrangeSwitch;
    private boolean chartSwitch;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isAutoAwake() {
        return autoAwake;
    }

    public void setAutoAwake(boolean autoAwake) {
        this.autoAwake = autoAwake;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public boolean isOnShow() {
        return onShow;
    }

    public void setOnShow(boolean onShow) {
        this.onShow = onShow;
    }

    public boolean isMainSwitch() {
        return mainSwitch;
    }

    public void setMainSwitch(boolean mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public boolean isCultureSwitch() {
        return cultureSwitch;
    }

    public void setCultureSwitch(boolean cultureSwitch) {
        this.cultureSwitch = cultureSwitch;
    }

    public boolean isStatisticsSwitch() {
        return statisticsSwitch;
    }

    public void setStatisticsSwitch(boolean statisticsSwitch) {
        this.statisticsSwitch = statisticsSwitch;
    }

    public boolean isArrangeSwitch() {
        return arrangeSwitch;
    }

    public void setArrangeSwitch(boolean arrangeSwitch) {
        this.arrangeSwitch = arrangeSwitch;
    }

    public boolean isChartSwitch() {
        return chartSwitch;
    }

    public void setChartSwitch(boolean chartSwitch) {
        this.chartSwitch = chartSwitch;
    }
}
