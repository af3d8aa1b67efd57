package com.mibeto.it.teachers;

import java.util.ArrayList;

/** Implemented by the daily-book pages, called by their host screen. */
public interface UpdateService {
    void Update(boolean ifLoadingOrConnection);

    void Update(ArrayList<TimeTable> tables);

    void setDailyObject(TimeTable daily);
}
