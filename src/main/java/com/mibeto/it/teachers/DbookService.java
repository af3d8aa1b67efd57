package com.mibeto.it.teachers;

import java.util.ArrayList;

/** Implemented by DaillyBook_Table_Adapter: the rows the note dialog edits. */
public interface DbookService {
    ArrayList<TimeTable> getDailyList();
}
