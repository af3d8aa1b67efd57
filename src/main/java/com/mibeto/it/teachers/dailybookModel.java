/*
 * Holds one daily book record: its numeric ids, a details text and two date strings. Each of the
 * ten fields has a matching getter and setter. The three constructors each fill one more field
 * than the last: the eight-argument form leaves SchoolID at 0 and DailyBookDate null, the
 * nine-argument form also sets SchoolID, and the ten-argument form also sets DailyBookDate. The
 * fields are package-private, so classes in the same package can also read and write them
 * directly.
 */
package com.mibeto.it.teachers;

public class dailybookModel {
    /**
     * Int fields default to 0 when a constructor does not assign them, so a SchoolID of 0 can mean
     * it was never supplied.
     */
    int DailyBookID, ClassID, SubClassID, SubjectID,PublicDailyBookID,DUserID,SchoolID;
    String DailyBookDetails,DDate,DailyBookDate;

    public String getDailyBookDate() {
        return DailyBookDate;
    }

    public void setDailyBookDate(String dailyBookDate) {
        DailyBookDate = dailyBookDate;
    }

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int schoolID) {
        SchoolID = schoolID;
    }

    public int getDUserID() {
        return DUserID;
    }

    public void setDUserID(int dUserID) {
        DUserID = dUserID;
    }

    public String getDDate() {
        return DDate;
    }

    public void setDDate(String dDate) {
        DDate = dDate;
    }

    /**
     * Sets eight of the fields; SchoolID stays 0 and DailyBookDate stays null until a setter is
     * called.
     */
    public dailybookModel(int dailyBookID, int classID, int subClassID, int subjectID, String dailyBookDetails, int publicDailyBookID, int DUserID, String DDate) {
        DailyBookID = dailyBookID;
        ClassID = classID;
        SubClassID = subClassID;
        SubjectID = subjectID;
        DailyBookDetails = dailyBookDetails;
        PublicDailyBookID = publicDailyBookID;
        // The parameters DUserID and DDate have the same names as the fields, so this. is
        // required; without it the assignment would copy each parameter onto itself and leave the
        // field unset.
        this.DUserID=DUserID;
        this.DDate=DDate;
    }

    /**
     * Same as the eight-argument form, plus schoolID, so only DailyBookDate is left null.
     */
    public dailybookModel(int dailyBookID, int classID, int subClassID, int subjectID, String dailyBookDetails, int publicDailyBookID, int DUserID, String DDate,int schoolID) {
        DailyBookID = dailyBookID;
        ClassID = classID;
        SubClassID = subClassID;
        SubjectID = subjectID;
        DailyBookDetails = dailyBookDetails;
        PublicDailyBookID = publicDailyBookID;
        this.DUserID=DUserID;
        this.DDate=DDate;
        this.SchoolID=schoolID;
    }
    /**
     * Fills every field, so an instance built this way has no default-valued members.
     */
    public dailybookModel(int dailyBookID, int classID, int subClassID, int subjectID, String dailyBookDetails, int publicDailyBookID, int DUserID, String DDate,int schoolID,String dailyBookDate) {
        DailyBookID = dailyBookID;
        ClassID = classID;
        SubClassID = subClassID;
        SubjectID = subjectID;
        DailyBookDetails = dailyBookDetails;
        PublicDailyBookID = publicDailyBookID;
        this.DUserID=DUserID;
        this.DDate=DDate;
        this.SchoolID=schoolID;
        this.DailyBookDate=dailyBookDate;
    }

    public int getDailyBookID() {
        return DailyBookID;
    }

    public void setDailyBookID(int dailyBookID) {
        DailyBookID = dailyBookID;
    }

    public int getClassID() {
        return ClassID;
    }

    public void setClassID(int classID) {
        ClassID = classID;
    }

    public int getSubClassID() {
        return SubClassID;
    }

    public void setSubClassID(int subClassID) {
        SubClassID = subClassID;
    }

    public int getSubjectID() {
        return SubjectID;
    }

    public void setSubjectID(int subjectID) {
        SubjectID = subjectID;
    }

    public String getDailyBookDetails() {
        return DailyBookDetails;
    }

    public void setDailyBookDetails(String dailyBookDetails) {
        DailyBookDetails = dailyBookDetails;
    }

    public int getPublicDailyBookID() {
        return PublicDailyBookID;
    }

    public void setPublicDailyBookID(int publicDailyBookID) {
        PublicDailyBookID = publicDailyBookID;
    }

}
