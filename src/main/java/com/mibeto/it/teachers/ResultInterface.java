/*
 * Declares one accessor that returns a list of Student objects.
 */
package com.mibeto.it.teachers;

import java.util.ArrayList;

public interface ResultInterface {

    ArrayList<Student> getResultList();
}
