/*
 * Checks what GetMobileDataJobService's download writes to the local database for signed-up
 * teacher 42, row by row. downloadTeacherData runs the download, with 1 for the first download
 * after sign-up and 0 for a refresh. Only the refresh also writes sub-classes and schools. The
 * last test marks one behaviour on the server as having no type, runs the job directly, and
 * expects a logged failure with the timetable left in place.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.PersistableBundle;

import com.mibeto.Services.GetMobileDataJobService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The teacher's data download (app-getMobileData.php), after sign-up and on a refresh. */
public class MobileDataDownloadTest extends ServerTest {

    @Test
    public void firstDownloadStoresTheTeachersData() throws Exception {
        // The first download after sign-up, for which sub-classes are expected to stay empty.
        downloadTeacherData(1);

        // Two sample students out of the ten, read in StdID order.
        assertEquals(List.of(Arrays.asList("101", "5", "محمد علي حسن"), Arrays.asList("104", "5", "مريم عثمان صالح")),
                rows("SELECT StdID, SubClassID, StudentName FROM Student WHERE StdID IN (101, 104) ORDER BY StdID"));
        assertEquals(10, count("SELECT COUNT(*) FROM Student"));
        assertEquals(10, count("SELECT COUNT(*) FROM stdy_tables WHERE staff_id = 42"));
        // The first lesson of the first weekday carries the subject, sub-class and class names
        // together with their ids.
        assertEquals(List.of(Arrays.asList("1", "1", "الرياضيات", "أ", "الصف السابع", "5", "7", "3", "301")),
                rows("SELECT weekday, lesson_no, subject_name, subclass_name, ClassName, SubClassID, class_id, SubjectID,"
                        + " StaffSubjectID FROM stdy_tables WHERE weekday = 1 AND lesson_no = 1"));
        assertEquals(List.of(Arrays.asList("701", "حل تمارين صفحة 45", "2026-12-12"),
                        Arrays.asList("702", "مراجعة درس الكسور العشرية", "2026-12-13")),
                rows("SELECT PublicDailybookID, Note, Ddate FROM Dailly_tables ORDER BY PublicDailybookID"));
        assertEquals(List.of(Arrays.asList("501", "101", "مشاركة متميزة", "شارك في حل مسائل الكسور أمام الفصل", "1")),
                rows("SELECT PublicStdBehaviorID, StdID, BehaviorName, StdBehaviorDetails, VisibileToGuardian"
                        + " FROM StudentBehavior WHERE PublicStdBehaviorID = 501"));
        // Three student behaviour records and eight catalogue behaviours are stored.
        assertEquals(3, count("SELECT COUNT(*) FROM StudentBehavior"));
        assertEquals(8, count("SELECT COUNT(*) FROM TABLE_BEHAVIOUR"));
        assertEquals(List.of(Arrays.asList("7", "امتحان الشهر الأول"), Arrays.asList("8", "امتحان نصف العام")),
                rows("SELECT ExamID, ExamName FROM exams ORDER BY ExamID"));
        // Exam subjects in SubClassID order: mathematics for sub-classes 5 and 6, and science for
        // 9.
        assertEquals(List.of(Arrays.asList("7", "3", "الرياضيات", "5", "50"), Arrays.asList("7", "3", "الرياضيات", "6", "50"),
                        Arrays.asList("7", "5", "العلوم", "9", "100")),
                rows("SELECT ExamID, SubjectID, SubjectName, SubClassID, MaxDegree FROM ExamSubjects ORDER BY SubClassID"));
        // sign-up stores the schools and sub-classes itself: this download leaves them alone
        assertEquals(0, count("SELECT COUNT(*) FROM SubClasses_tables"));
    }

    @Test
    public void refreshDownloadAlsoStoresSubClassesAndSchools() throws Exception {
        // A refresh download, which also writes sub-classes and schools.
        downloadTeacherData(0);

        assertEquals(List.of(Arrays.asList("5", "أ", "1", "7"), Arrays.asList("6", "ب", "1", "7"), Arrays.asList("8", "ج", "1", "7")),
                rows("SELECT SubClassID, SubClassName, SchoolID, ClassID FROM SubClasses_tables ORDER BY SubClassID"));
        assertEquals(List.of(Arrays.asList("1", "مدرسة النور الأساسية")), rows("SELECT SchoolID, SchoolName FROM Schools_tables"));
        // Every timetable row carries the school name from the refresh.
        assertEquals(10, count("SELECT COUNT(*) FROM stdy_tables WHERE SchoolName = 'مدرسة النور الأساسية'"));
    }

    @Test
    public void aRecordOfADeletedBehaviourIsLoggedAndTheTimetableKept() throws Exception {
        // a deleted behaviour has no type (the app reads a null as "null"); a student's record has that behaviour
        server.find("behaviours", "BehaviorID", 1).addProperty("BehaviorTypeID", "null");
        // The job needs the database name and the staff id as string extras, and runs under id
        // 1733.
        PersistableBundle extras = new PersistableBundle();
        extras.putString("db_name", DB_NAME);
        extras.putString("staffID", String.valueOf(STAFF_ID));
        assertTrue(startJob(Robolectric.setupService(GetMobileDataJobService.class), 1733, extras));
        // The failure is logged in CatchLog under the job's executer class with code CE02.
        waitFor("the failure logged", () -> rows("SELECT ErrorClass, ErrorCode FROM CatchLog")
                .equals(List.of(Arrays.asList("GetMobileDataJobServiceExecuter", "CE02"))));
        // All ten timetable rows stay despite the failed behaviour record.
        assertEquals(10, count("SELECT COUNT(*) FROM stdy_tables"));
    }
}
