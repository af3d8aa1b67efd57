package com.mibeto.it.teachers;

/**
 * An exam of the local exams table, as the exam spinners list it.
 */
public class Exam {

    int ExamID;
    String ExamName;

    public Exam(int ExamID, String ExamName) {
        this.ExamID = ExamID;
        this.ExamName = ExamName;
    }

    public int getExamID() {
        return ExamID;
    }

    public String getExamName() {
        return ExamName;
    }
}
