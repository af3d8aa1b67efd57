/*
 * Carries one student behaviour record between the database, the list screen and the add or edit
 * screen, where it is passed as Gson JSON. The three constructors fill progressively more fields,
 * and any field a constructor skips keeps Java's default, 0 for an int and null for a String.
 * Getters and setters expose every field and do no checking.
 */
package com.mibeto.it.teachers;

public class Behaviour {
    int StdID;
    String BehaviourName;
    /**
     * A String even though the list screen fills it from a numeric type id via String.valueOf.
     */
    String BehaviourType;
    String BehaviourDate;
    String BehaviourDetail;
    int StdBehaviourID;
    int BehaviorID;
    /**
     * Read from the VisibileToGuardian column; the two shorter constructors leave it at 0.
     */
    int VisibileToGuardian;

    /**
     * Leaves StdBehaviourID, BehaviorID and VisibileToGuardian at 0, so getStdBehaviourID returns
     * 0 for objects built here.
     */
    public Behaviour(int stdID, String behaviourName, String behaviourType, String behaviourDate, String behaviourDetail) {
        StdID = stdID;
        BehaviourName = behaviourName;
        BehaviourType = behaviourType;
        BehaviourDate = behaviourDate;
        BehaviourDetail = behaviourDetail;
    }

    /**
     * Same as the full constructor except that VisibileToGuardian stays 0; the parameter
     * BehaviorID has the field's name, so the assignment needs this.BehaviorID.
     */
    public Behaviour(int stdBehaviourID, int stdID, String behaviourName, String behaviourType, String behaviourDate, String behaviourDetail,int BehaviorID ){
        StdID = stdID;
        BehaviourName = behaviourName;
        BehaviourType = behaviourType;
        BehaviourDate = behaviourDate;
        BehaviourDetail = behaviourDetail;
        StdBehaviourID = stdBehaviourID;
        this.BehaviorID = BehaviorID;
    }


    /**
     * The list screen builds each cursor row with this constructor and passes the type id as its
     * string form.
     */
    public Behaviour(int stdBehaviourID, int stdID, String behaviourName, String behaviourType, String behaviourDate, String behaviourDetail, int behaviorID, int visibileToGuardian) {
        StdID = stdID;
        BehaviourName = behaviourName;
        BehaviourType = behaviourType;
        BehaviourDate = behaviourDate;
        BehaviourDetail = behaviourDetail;
        StdBehaviourID = stdBehaviourID;
        BehaviorID = behaviorID;
        VisibileToGuardian = visibileToGuardian;
    }

    public int getVisibileToGuardian() {
        return VisibileToGuardian;
    }

    public void setVisibileToGuardian(int visibileToGuardian) {
        VisibileToGuardian = visibileToGuardian;
    }

    public int getStdID() {
        return StdID;
    }

    public void setStdID(int stdID) {
        StdID = stdID;
    }

    public String getBehaviourName() {
        return BehaviourName;
    }

    public void setBehaviourName(String behaviourName) {
        BehaviourName = behaviourName;
    }

    public String getBehaviourType() {
        return BehaviourType;
    }

    public void setBehaviourType(String behaviourType) {
        BehaviourType = behaviourType;
    }

    public String getBehaviourDate() {
        return BehaviourDate;
    }

    public void setBehaviourDate(String behaviourDate) {
        BehaviourDate = behaviourDate;
    }

    public String getBehaviourDetail() {
        return BehaviourDetail;
    }

    public void setBehaviourDetail(String behaviourDetail) {
        BehaviourDetail = behaviourDetail;
    }

    public int getStdBehaviourID() {
        return StdBehaviourID;
    }

    public void setStdBehaviourID(int stdBehaviourID) {
        StdBehaviourID = stdBehaviourID;
    }

    public int getBehaviorID() {
        return BehaviorID;
    }

    public void setBehaviorID(int behaviorID) {
        BehaviorID = behaviorID;
    }
}
