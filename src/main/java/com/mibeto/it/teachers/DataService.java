package com.mibeto.it.teachers;

/** Implemented by the daily-book screen: the date it shows, yyyy-MM-dd with English digits. */
public interface DataService {
    String getDate();
}
