/*
 * Describes a sub-class by its own id and name together with its school id and name and its parent
 * class id. One constructor sets all five values, and each can be read or replaced afterwards
 * through getters and setters.
 */
package com.mibeto.it.teachers;

public class SubClass {

    int SubClassID,SchoolID,ClassID;
    String SubClassName,SchoolName;

    public int getClassID() {
        return ClassID;
    }

    public void setClassID(int classID) {
        ClassID = classID;
    }

    /**
     * Ids and names alternate in the argument list (id, name, school id, school name, class id),
     * so swapping the two int ids still compiles.
     */
    public SubClass(int SubClassID, String SubClassName, int SchoolID, String SchoolName,int ClassID) {
        this.SubClassID = SubClassID;
        this.SubClassName = SubClassName;
        this.SchoolID = SchoolID;
        this.SchoolName = SchoolName;
        this.ClassID=ClassID;
    }

    public int getSubClassID() {
        return SubClassID;
    }

    public void setSubClassID(int subClassID) {
        SubClassID = subClassID;
    }

    public String getSubClassName() {
        return SubClassName;
    }

    public void setSubClassName(String subClassName) {
        SubClassName = subClassName;
    }

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int schoolID) {
        SchoolID = schoolID;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }
}
