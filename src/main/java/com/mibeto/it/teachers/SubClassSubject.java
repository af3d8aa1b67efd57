/*
 * Links a sub-class to a subject and, depending on the constructor, carries either naming data
 * (school, class, sub-class and subject names) or exam data (exam id, class id, max and pass
 * degrees, and the Closed, ResultID and FromServer values). Each constructor fills only its own
 * subset, so every field it skips keeps its default of 0 or null. Setters exist for every field,
 * so a caller can fill in the other subset later.
 */
package com.mibeto.it.teachers;

public class SubClassSubject {

    int SchoolID, SubClassID, SubjectID,ExamID,ClassID;
    String SchoolName, ClassName, SubClassName, SubjectName;
    /**
     * Boxed Float, so these stay null unless the exam constructor or a setter assigns them;
     * unboxing a null into a float throws NullPointerException.
     */
    Float MaxDegree,PassDegree;
    int Closed,ResultID,FromServer;

    public int getExamID() {
        return ExamID;
    }

    public void setExamID(int examID) {
        ExamID = examID;
    }

    public int getClassID() {
        return ClassID;
    }

    public void setClassID(int classID) {
        ClassID = classID;
    }

    public Float getMaxDegree() {
        return MaxDegree;
    }

    public void setMaxDegree(Float maxDegree) {
        MaxDegree = maxDegree;
    }

    public Float getPassDegree() {
        return PassDegree;
    }

    public void setPassDegree(Float passDegree) {
        PassDegree = passDegree;
    }

    public int getClosed() {
        return Closed;
    }

    public void setClosed(int closed) {
        Closed = closed;
    }

    public int getResultID() {
        return ResultID;
    }

    public void setResultID(int resultID) {
        ResultID = resultID;
    }

    public int getFromServer() {
        return FromServer;
    }

    public void setFromServer(int fromServer) {
        FromServer = fromServer;
    }

    public void setSubClassID(int subClassID) {
        SubClassID = subClassID;
    }

    public void setSubjectID(int subjectID) {
        SubjectID = subjectID;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public void setSubClassName(String subClassName) {
        SubClassName = subClassName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    /**
     * Sets the sub-class and subject ids and the four names; SchoolID, ExamID and ClassID remain
     * 0, and the degrees remain null.
     */
    public SubClassSubject(int SubClassID, int SubjectID, String SchoolName, String ClassName, String SubClassName, String SubjectName) {
        this.SubClassID = SubClassID;
        this.SubjectID = SubjectID;
        this.SchoolName = SchoolName;
        this.ClassName = ClassName;
        this.SubClassName = SubClassName;
        this.SubjectName = SubjectName;
    }

    /**
     * Identical to the six-argument constructor except that SchoolID is also set.
     */
    public SubClassSubject(int SchoolID, int SubClassID, int SubjectID, String SchoolName, String ClassName, String SubClassName, String SubjectName) {
        this.SchoolID = SchoolID;
        this.SubClassID = SubClassID;
        this.SubjectID = SubjectID;
        this.SchoolName = SchoolName;
        this.ClassName = ClassName;
        this.SubClassName = SubClassName;
        this.SubjectName = SubjectName;
    }

    /**
     * ClassID comes before SubClassID in the parameter list, the opposite of the field declaration
     * order; SchoolID stays 0 and SchoolName, ClassName and SubClassName stay null.
     */
    public SubClassSubject(int ExamID,int SubjectID,String SubjectName,int ClassID, int SubClassID,Float MaxDegree, Float PassDegree, int Closed, int ResultID, int FromServer) {
        this.ExamID = ExamID;
        this.SubjectID = SubjectID;
        this.SubjectName = SubjectName;
        this.SubClassID = SubClassID;
        this.ClassID=ClassID;
        this.MaxDegree = MaxDegree;
        this.PassDegree = PassDegree;
        this.Closed = Closed;
        this.ResultID = ResultID;
        this.FromServer = FromServer;
    }

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int schoolID) {
        SchoolID = schoolID;
    }

    public int getSubClassID() {
        return SubClassID;
    }

    public int getSubjectID() {
        return SubjectID;
    }

    /**
     * Null when the object came from the exam constructor, since only the two naming constructors
     * or setSchoolName set it.
     */
    public String getSchoolName() {
        return SchoolName;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getSubClassName() {
        return SubClassName;
    }

    public String getSubjectName() {
        return SubjectName;
    }
}
