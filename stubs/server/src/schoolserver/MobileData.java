package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;

import static schoolserver.SchoolServer.b64;
import static schoolserver.SchoolServer.ok;

/**
 * The teacher's whole data in one reply (app-getMobileData.php), and the row shapes other endpoints share.
 */
public class MobileData {
    public static final String TEACHERS = "/myschool_connect/teachers/";

    static void register(SchoolServer s) {
        s.route(TEACHERS + "app-getMobileData.php", req -> getMobileData(s, req));
    }

    static Object getMobileData(SchoolServer s, SchoolServer.Req req) {
        if (!s.dbName().equals(req.param("DbName"))) {
            return SchoolServer.error();
        }
        int staffID = req.intParam("TeacherID");
        JsonArray parts = new JsonArray();

        JsonArray subClasses = new JsonArray();
        for (JsonObject sc : s.where("subClasses", "GuideStaffID", staffID)) {
            JsonObject row = new JsonObject();
            row.addProperty("SubClassID", sc.get("SubClassID").getAsString());
            row.addProperty("SubClassName", b64(sc.get("SubClassName").getAsString()));
            row.addProperty("SchoolID", sc.get("SchoolID").getAsString());
            row.addProperty("ClassID", sc.get("ClassID").getAsString());
            subClasses.add(row);
        }
        parts.add(ok("SubClasses", subClasses));

        JsonArray students = new JsonArray();
        for (int subClassID : teacherSubClasses(s, staffID)) {
            students.addAll(studentRows(s, subClassID));
        }
        parts.add(ok("Students", students));

        JsonArray timetable = timetableRows(s, staffID);
        parts.add(ok("TimeTable", timetable));

        JsonArray dailyBook = new JsonArray();
        for (JsonObject note : s.where("dailyBook", "TeacherID", staffID)) {
            if (note.get("DUserID").getAsInt() == 0) {
                JsonObject row = dailyBookRow(s, note);
                row.addProperty("WeekDay", weekDay(note.get("DailyBookDate").getAsString()));
                dailyBook.add(row);
            }
        }
        parts.add(ok("DailyBook", dailyBook));

        JsonArray behaviours = new JsonArray();
        for (int subClassID : teacherSubClasses(s, staffID)) {
            behaviours.addAll(studentBehaviourRows(s, "SubClassID", subClassID));
        }
        parts.add(ok("StudentBehaviors", behaviours));

        JsonArray names = new JsonArray();
        for (JsonElement e : s.array("behaviours")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("BehaviorID", b.get("BehaviorID").getAsString());
            row.addProperty("BehaviorTypeID", b.get("BehaviorTypeID").getAsString());
            row.addProperty("BehaviorName", b64(b.get("BehaviorName").getAsString()));
            names.add(row);
        }
        parts.add(ok("Behaviors", names));

        JsonArray exams = new JsonArray();
        for (JsonElement e : s.array("exams")) {
            JsonObject exam = e.getAsJsonObject();
            JsonArray subjects = new JsonArray();
            for (JsonElement se : exam.getAsJsonArray("Subjects")) {
                JsonObject subject = se.getAsJsonObject();
                if (subject.get("TeacherID").getAsInt() == staffID) {
                    JsonObject row = new JsonObject();
                    row.addProperty("SubjectID", subject.get("SubjectID").getAsString());
                    row.addProperty("ClassID", subject.get("ClassID").getAsString());
                    row.addProperty("SubClassID", subject.get("SubClassID").getAsString());
                    row.addProperty("MaxDegree", subject.get("MaxDegree").getAsString());
                    row.addProperty("PassDegree", subject.get("PassDegree").getAsString());
                    row.addProperty("SubjectName", subjectName(s, subject.get("SubjectID").getAsInt()));
                    subjects.add(row);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("ExamID", exam.get("ExamID").getAsString());
            row.addProperty("ExamName", b64(exam.get("ExamName").getAsString()));
            row.addProperty("SchoolID", exam.get("SchoolID").getAsString());
            row.add("ExamSubjects", subjects);
            exams.add(row);
        }
        parts.add(ok("Exams", exams));

        JsonObject school = s.data.getAsJsonObject("school");
        JsonObject schoolRow = new JsonObject();
        schoolRow.addProperty("SchoolID", school.get("SchoolID").getAsString());
        schoolRow.addProperty("SchoolName", school.get("SchoolName").getAsString());
        JsonArray schools = new JsonArray();
        schools.add(schoolRow);
        parts.add(ok("Schools", schools));
        return parts;
    }

    /** The sub-classes the teacher guides or teaches, guided ones first. */
    static Set<Integer> teacherSubClasses(SchoolServer s, int staffID) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject sc : s.where("subClasses", "GuideStaffID", staffID)) {
            ids.add(sc.get("SubClassID").getAsInt());
        }
        for (JsonObject lesson : s.where("timetable", "StaffID", staffID)) {
            ids.add(lesson.get("SubClassID").getAsInt());
        }
        return ids;
    }

    static JsonArray studentRows(SchoolServer s, int subClassID) {
        JsonArray rows = new JsonArray();
        for (JsonObject st : s.where("students", "SubClassID", subClassID)) {
            JsonObject row = new JsonObject();
            row.addProperty("StudentID", st.get("StudentID").getAsString());
            row.addProperty("StudentName", b64(st.get("StudentName").getAsString()));
            row.addProperty("SubClassID", st.get("SubClassID").getAsString());
            row.addProperty("RegStatus", st.get("RegStatus").getAsString());
            row.addProperty("Suspended", st.get("Suspended").getAsString());
            rows.add(row);
        }
        return rows;
    }

    /** The teacher's lessons in the shape of teacher_get_timeTable.php and part [2] of app-getMobileData.php. */
    static JsonArray timetableRows(SchoolServer s, int staffID) {
        JsonArray rows = new JsonArray();
        for (JsonObject lesson : s.where("timetable", "StaffID", staffID)) {
            JsonObject subClass = s.find("subClasses", "SubClassID", lesson.get("SubClassID").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("LessonNo", lesson.get("LessonNo").getAsString());
            row.addProperty("WeekDay", lesson.get("WeekDay").getAsString());
            row.addProperty("SubClassID", lesson.get("SubClassID").getAsString());
            row.addProperty("ClassID", subClass.get("ClassID").getAsString());
            row.addProperty("SubjectID", lesson.get("SubjectID").getAsString());
            row.addProperty("StaffSubjectID", lesson.get("StaffSubjectID").getAsString());
            row.addProperty("SubClassName", b64(subClass.get("SubClassName").getAsString()));
            row.addProperty("SubjectName", b64(subjectName(s, lesson.get("SubjectID").getAsInt())));
            row.addProperty("ClassName", b64(className(s, subClass.get("ClassID").getAsInt())));
            row.addProperty("SchoolID", subClass.get("SchoolID").getAsString());
            rows.add(row);
        }
        return rows;
    }

    /** A daily-book note with its names, as the daily-book replies carry it. */
    static JsonObject dailyBookRow(SchoolServer s, JsonObject note) {
        JsonObject subClass = s.find("subClasses", "SubClassID", note.get("SubClassID").getAsInt());
        JsonObject row = new JsonObject();
        row.addProperty("DailyBookID", note.get("DailyBookID").getAsString());
        row.addProperty("SubClassID", note.get("SubClassID").getAsString());
        row.addProperty("SubClassName", b64(subClass.get("SubClassName").getAsString()));
        row.addProperty("SubjectName", b64(subjectName(s, note.get("SubjectID").getAsInt())));
        row.addProperty("ClassName", b64(className(s, subClass.get("ClassID").getAsInt())));
        row.addProperty("ClassID", subClass.get("ClassID").getAsString());
        row.addProperty("SubjectID", note.get("SubjectID").getAsString());
        row.addProperty("DailyBookDate", note.get("DailyBookDate").getAsString());
        row.addProperty("DailyBookDetails", b64(note.get("DailyBookDetails").getAsString()));
        row.addProperty("SchoolID", subClass.get("SchoolID").getAsString());
        return row;
    }

    /** The students' behaviour records whose field equals the value, deleted ones left out. */
    static JsonArray studentBehaviourRows(SchoolServer s, String field, int value) {
        JsonArray rows = new JsonArray();
        for (JsonObject b : s.where("studentBehaviours", field, value)) {
            if (b.get("Deleted").getAsInt() != 0) {
                continue;
            }
            JsonObject name = s.find("behaviours", "BehaviorID", b.get("BehaviorID").getAsInt());
            JsonObject row = new JsonObject();
            row.addProperty("StdBehaviorID", b.get("StdBehaviorID").getAsString());
            row.addProperty("BehaviorName", b64(name.get("BehaviorName").getAsString()));
            row.addProperty("StdBehaviorDate", b.get("StdBehaviorDate").getAsString());
            row.addProperty("StdBehaviorDetails", b64(b.get("StdBehaviorDetails").getAsString()));
            row.addProperty("BehaviorTypeID", name.get("BehaviorTypeID").getAsString());
            row.addProperty("BehaviorID", b.get("BehaviorID").getAsString());
            row.addProperty("StdID", b.get("StdID").getAsString());
            row.addProperty("SubClassID", b.get("SubClassID").getAsString());
            row.addProperty("VisibileToGuardian", b.get("VisibileToGuardian").getAsString());
            rows.add(row);
        }
        return rows;
    }

    static String subjectName(SchoolServer s, int subjectID) {
        return s.find("subjects", "SubjectID", subjectID).get("SubjectName").getAsString();
    }

    static String className(SchoolServer s, int classID) {
        return s.find("classes", "ClassID", classID).get("ClassName").getAsString();
    }

    /** The app's weekday of a date: 1 = Saturday .. 7 = Friday. */
    static int weekDay(String date) {
        return (LocalDate.parse(date).getDayOfWeek().getValue() + 1) % 7 + 1;
    }
}
