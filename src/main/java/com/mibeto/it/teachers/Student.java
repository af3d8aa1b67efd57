/*
 * Carries one student's data for several uses, with each constructor filling a different subset:
 * attendance rows (id, name, attendance value, note, sub-class id, optionally an attendance id), a
 * guardian link, or degree text. Any field a constructor skips keeps its Java default, 0 for ints
 * and null for Strings, so callers should read only the fields their constructor set.
 */
package com.mibeto.it.teachers;

public class Student {

    /**
     * Package-visible fields, so other classes in this package may read or write them directly and
     * skip the setters.
     */
    int StdID, GaurdianID, AttendanceID;
    String StudentName, Note, StdDegree;
    int Attend, SubClassID;

    public Student(int StdID, String StudentName, int Attend, String Note,int SubClassID) {
        this.StdID = StdID;
        this.StudentName = StudentName;
        this.Attend = Attend;
        this.Note = Note;
        this.SubClassID=SubClassID;
    }

    /**
     * Same as the five-argument constructor plus AttendanceID; with the shorter form AttendanceID
     * stays 0.
     */
    public Student(int StdID, String StudentName, int Attend, String Note,int SubClassID,int AttendanceID) {
        this.StdID = StdID;
        this.StudentName = StudentName;
        this.Attend = Attend;
        this.Note = Note;
        this.SubClassID=SubClassID;
        this.AttendanceID=AttendanceID;
    }

    /**
     * Leaves Attend and AttendanceID at 0 and Note and StdDegree null.
     */
    public Student(int StdID, String StudentName,int SubClassID,int GaurdianID) {
        this.StdID = StdID;
        this.StudentName = StudentName;
        this.SubClassID=SubClassID;
        this.GaurdianID=GaurdianID;
    }

    /**
     * The name comes first here, which keeps this signature distinct from the (int, String, int,
     * int) constructor above; GaurdianID, Attend and AttendanceID stay 0 and Note stays null.
     */
    public Student(String StudentName,int StdID, int SubClassID,String StdDegree) {
        this.StudentName = StudentName;
        this.StdID = StdID;
        this.SubClassID=SubClassID;
        this.StdDegree=StdDegree;
    }

    public int getStdID() {
        return StdID;
    }

    public void setStdID(int stdID) {
        StdID = stdID;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public int getAttend() {
        return Attend;
    }

    public void setAttend(int attend) {
        Attend = attend;
    }

    public String getNote() {
        return Note;
    }

    public int getAttendanceID() {
        return AttendanceID;
    }

    public void setAttendanceID(int attendanceID) {
        AttendanceID = attendanceID;
    }

    public void setNote(String note) {
        Note = note;
    }

    public int getSubClassID() {
        return SubClassID;
    }

    public void setSubClassID(int subClassID) {
        SubClassID = subClassID;
    }

    public int getGaurdianID() {
        return GaurdianID;
    }

    public void setGaurdianID(int gaurdianID) {
        GaurdianID = gaurdianID;
    }

    /**
     * Returns null unless the name-first constructor or setStdDegree supplied a value.
     */
    public String getStdDegree() {
        return StdDegree;
    }

    public void setStdDegree(String stdDegree) {
        StdDegree = stdDegree;
    }
}
