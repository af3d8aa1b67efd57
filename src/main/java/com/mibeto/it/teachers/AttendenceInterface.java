/*
 * Declares a single method that hands callers the current attendance list as Student objects.
 */
package com.mibeto.it.teachers;

import java.util.ArrayList;

public interface AttendenceInterface {
    public ArrayList<Student> getAttendeceList();
}
