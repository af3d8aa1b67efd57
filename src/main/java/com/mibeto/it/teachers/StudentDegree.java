/*
 * Pairs a student id with a float degree, and optionally with the student's name, for reading or
 * updating through accessors.
 */
package com.mibeto.it.teachers;

public class StudentDegree {

    int StdID;
    String StudentName;
    float Degree;

    public StudentDegree(int StdID, String StudentName, float Degree) {
        this.StdID = StdID;
        this.StudentName = StudentName;
        this.Degree = Degree;
    }

    /**
     * StudentName stays null when this constructor is used.
     */
    public StudentDegree(int StdID, float Degree) {
        this.StdID = StdID;
        this.Degree = Degree;
    }

    public void setStdID(int stdID) {
        this.StdID = stdID;
    }

    public int getStdID() {
        return StdID;
    }

    public void setStudentName(String studentName) {
        this.StudentName = studentName;
    }

    public String getStudentName() {
        return StudentName;
    }

    /**
     * The StdDegree accessors read and write the Degree field; this class has no field named
     * StdDegree.
     */
    public void setStdDegree(float stdDegree) {
        this.Degree = stdDegree;
    }

    public float getStdDegree() {
        return Degree;
    }
}
