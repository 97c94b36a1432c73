/*
 * One history entry, filled through the setters and read back by the timeline screens. Unlike the
 * text dates of the other models, date is a java.util.Date, so it must be built from the server's
 * text before being set.
 */
package com.quatador.stardrive.Data.Model;

import java.util.Date;

/**
 * One event of the user's history (a badge won, a level reached, a share).
 */
public class Timeline {

    /**
     * Date is mutable and the getter returns this same instance, so changing the returned object
     * changes this event.
     */
    private Date date;
    private String exp;
    private String category;
    private String achievementTag;
    /**
     * An int, so an event whose level is never set reads as 0.
     */
    private int levelObtained;
    private String sharedData;
    private String sharedOn;
    private String id;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAchievementTag() {
        return achievementTag;
    }

    public void setAchievementTag(String achievementTag) {
        this.achievementTag = achievementTag;
    }

    public int getLevelObtained() {
        return levelObtained;
    }

    public void setLevelObtained(int levelObtained) {
        this.levelObtained = levelObtained;
    }

    /**
     * sharedData and sharedOn have setters only; nothing in this class reads them back.
     */
    public void setSharedData(String sharedData) {
        this.sharedData = sharedData;
    }

    public void setSharedOn(String sharedOn) {
        this.sharedOn = sharedOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
