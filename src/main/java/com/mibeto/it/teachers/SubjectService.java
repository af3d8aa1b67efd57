/*
 * Declares one method returning the selected SubClassSubject.
 */
package com.mibeto.it.teachers;

public interface SubjectService {

    SubClassSubject getSelectedSubjectInfo();
}
