package com.mibeto.it.teachers;

/**
 * Implemented by the screen that lists a student's behaviour records: a tapped record is handed to it for editing.
 */
public interface Comm {
    void EditStdBehaviour(Behaviour behaviour);
}
