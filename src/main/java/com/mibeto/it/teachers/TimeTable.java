/*
 * Carries one timetable lesson, plus the daily-book note fields, between the database readers, the
 * adapters and the note dialog. Values are set once through the constructor; only Note, DUserID
 * and SchoolName can change afterwards.
 */
package com.mibeto.it.teachers;

/**
 * One lesson of the teacher's week (a stdy_tables row), with the daily-book note of a date when it
 * is read through getDailly_Tables. Homework and HWType have no constructor argument and stay 0.
 */
public class TimeTable {

    /**
     * As TeacherTable fills it, weekday counts from Saturday as 1, matching the day spinner, and
     * id is the row id read from the stdy_tables query.
     */
    int weekday, lesson_no, staff_id, SubjectID, class_id, SubClassID, id, DUserID, Sync, SchoolID, Homework, HWType;
    String subject_name, subclass_name, ClassName, Note, Ddate, SchoolName;

    /**
     * Several ints sit side by side here, so two swapped ids still compile; every caller must keep
     * this exact argument order.
     */
    public TimeTable(int weekday, int lesson_no, String subject_name, String subclass_name, int staff_id, int SubjectID,
                     int class_id, String ClassName, int SubClassID, String Note, String Ddate, int id, int DUserID,
                     int Sync, int SchoolID) {
        this.weekday = weekday;
        this.lesson_no = lesson_no;
        this.subject_name = subject_name;
        this.subclass_name = subclass_name;
        this.staff_id = staff_id;
        this.SubjectID = SubjectID;
        this.class_id = class_id;
        this.ClassName = ClassName;
        this.SubClassID = SubClassID;
        this.Note = Note;
        this.Ddate = Ddate;
        this.id = id;
        this.DUserID = DUserID;
        this.Sync = Sync;
        this.SchoolID = SchoolID;
    }

    public int getLesson_No() {
        return lesson_no;
    }

    public String getSubjectName() {
        return subject_name;
    }

    public String getSubClassName() {
        return subclass_name;
    }

    public int getClassID() {
        return class_id;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    /**
     * SchoolName is outside the constructor, so it stays null unless this setter is called, as
     * TeacherTable does for each row.
     */
    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getDdate() {
        return Ddate;
    }

    public int getId() {
        return id;
    }

    public int getSync() {
        return Sync;
    }

    public void setDUserID(int DUserID) {
        this.DUserID = DUserID;
    }

    public int getHomework() {
        return Homework;
    }

    public int getHWType() {
        return HWType;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public int getSubjectID() {
        return SubjectID;
    }

    public int getSubClassID() {
        return SubClassID;
    }

    public String getClassName() {
        return ClassName;
    }

    public int getDUserID() {
        return DUserID;
    }

    public int getSchoolID() {
        return SchoolID;
    }
}
