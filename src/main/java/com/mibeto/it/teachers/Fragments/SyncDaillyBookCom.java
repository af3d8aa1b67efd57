/*
 * Declares one callback, Sync_All_Dailly, which receives a single TimeTable entry.
 */
package com.mibeto.it.teachers.Fragments;

import com.mibeto.it.teachers.TimeTable;

public interface SyncDaillyBookCom {

    public void Sync_All_Dailly(TimeTable table);
}
