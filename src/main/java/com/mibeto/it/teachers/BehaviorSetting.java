/*
 * Holds one behaviour option as a plain value object: its behaviour id, its type id and its
 * display name. The constructor sets all three together, and each can be replaced through its own
 * setter without any check.
 */
package com.mibeto.it.teachers;

public class BehaviorSetting {
    /**
     * Id of the behaviour option, kept separately from the type id below.
     */
    int BehaviorID;
    int BehaviorTypeID;
    String BehaviorName;

    public BehaviorSetting(int behaviorID, int behaviorTypeID, String behaviorName) {
        BehaviorID = behaviorID;
        BehaviorTypeID = behaviorTypeID;
        BehaviorName = behaviorName;
    }

    public int getBehaviorID() {
        return BehaviorID;
    }

    public void setBehaviorID(int behaviorID) {
        BehaviorID = behaviorID;
    }

    public int getBehaviorTypeID() {
        return BehaviorTypeID;
    }

    public void setBehaviorTypeID(int behaviorTypeID) {
        BehaviorTypeID = behaviorTypeID;
    }

    public String getBehaviorName() {
        return BehaviorName;
    }

    public void setBehaviorName(String behaviorName) {
        BehaviorName = behaviorName;
    }
}
