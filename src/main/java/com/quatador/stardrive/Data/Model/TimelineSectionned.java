package com.quatador.stardrive.Data.Model;

/**
 * One row of a sectioned timeline list: a header row or an event row, both carrying their event.
 */
public class TimelineSectionned {
    Timeline timeline;
    private int sectionManager;
    private int sectionFirstPosition;
    private boolean isHeader;
    private String sectionName;

    public TimelineSectionned(Timeline timeline, int sectionManager, int sectionFirstPosition, boolean isHeader, String sectionName) {
        this.timeline = timeline;
        this.sectionManager = sectionManager;
        this.sectionFirstPosition = sectionFirstPosition;
        this.isHeader = isHeader;
        this.sectionName = sectionName;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
