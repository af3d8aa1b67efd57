/*
 * Holds one attendance entry of a student id, an integer attendance value and a note, all set by
 * the constructor and changeable through setters.
 */
package com.mibeto.it.teachers;

public class StdAttendanc {

    /**
     * Fields have package access, so classes in this package can change them without the setters.
     */
    int StudentID;
    int  StudentAttendance;
    String Notes;

    public StdAttendanc(int studentID, int studentAttendance,String notes) {
        this.StudentID = studentID;
        this.StudentAttendance = studentAttendance;
        this.Notes=notes;
    }

    public int getStudentID() {
        return StudentID;
    }

    public void setStudentID(int studentID) {
        StudentID = studentID;
    }

    public int getStudentAttendance() {
        return StudentAttendance;
    }

    public void setStudentAttendance(int studentAttendance) {
        StudentAttendance = studentAttendance;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }
}
