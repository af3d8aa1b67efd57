/*
 * Holds one teacher's account record: numeric id, display name, login name, phone, password and
 * DbName. All fields are set by the constructor and exposed through plain getters and setters with
 * no checks.
 */
package com.mibeto.it.teachers;

public class Teacher {
    int TeacherID;
    String TeacherName;
    String TeacherLoginName;
    String TeacherPhone;
    String TeacherPassword;
    String DbName;



    /**
     * Arguments are stored as given, so null strings stay null and no field is validated or
     * trimmed.
     */
    public Teacher(int teacherID, String teacherName, String teacherLoginName, String teacherPhone, String teacherPassword, String dbName) {
        TeacherID = teacherID;
        TeacherName = teacherName;
        TeacherLoginName = teacherLoginName;
        TeacherPhone = teacherPhone;
        TeacherPassword = teacherPassword;
        DbName = dbName;
    }

    public int getTeacherID() {
        return TeacherID;
    }

    public void setTeacherID(int teacherID) {
        TeacherID = teacherID;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getTeacherLoginName() {
        return TeacherLoginName;
    }

    public void setTeacherLoginName(String teacherLoginName) {
        TeacherLoginName = teacherLoginName;
    }

    public String getTeacherPhone() {
        return TeacherPhone;
    }

    public void setTeacherPhone(String teacherPhone) {
        TeacherPhone = teacherPhone;
    }

    public String getTeacherPassword() {
        return TeacherPassword;
    }

    public void setTeacherPassword(String teacherPassword) {
        TeacherPassword = teacherPassword;
    }

    public String getDbName() {
        return DbName;
    }

    public void setDbName(String dbName) {
        DbName = dbName;
    }
}
