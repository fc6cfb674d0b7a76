/*
 * Holds four int counters for an attendance summary, each with a plain getter and setter. Counters
 * start at 0 and accept any int, negatives included, since the setters store values without
 * checks.
 */
package com.telvovex.dxs.entity;

public class AttendanceStatisticsEntity {
    /**
     * Nothing here derives these counts; callers set them.
     */
    private int beLateCount;
    private int leaveEarlyCount;
    private int truantCount;
    private int askForLeaveCount;

    public int getBeLateCount() {
        return beLateCount;
    }

    public void setBeLateCount(int beLateCount) {
        this.beLateCount = beLateCount;
    }

    public int getLeaveEarlyCount() {
        return leaveEarlyCount;
    }

    public void setLeaveEarlyCount(int leaveEarlyCount) {
        this.leaveEarlyCount = leaveEarlyCount;
    }

    public int getTruantCount() {
        return truantCount;
    }

    public void setTruantCount(int truantCount) {
        this.truantCount = truantCount;
    }

    public int getAskForLeaveCount() {
        return askForLeaveCount;
    }

    public void setAskForLeaveCount(int askForLeaveCount) {
        this.askForLeaveCount = askForLeaveCount;
    }


}
