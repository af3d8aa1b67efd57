package com.mibeto.it.teachers;

/** What DailyBookByClass and ClassDaily_Adapter call on the screen that hosts the class notes. */
public interface DbookCommunicator {
    void UpdateDate(String date);

    void getClassDaily();

    void setDailyObject(TimeTable daily);
}
