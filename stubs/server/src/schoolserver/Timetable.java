package schoolserver;

import com.google.gson.JsonObject;

/**
 * The teacher's timetable (teacher_get_timeTable.php): the teacher's lessons and week range.
 */
public class Timetable {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "teacher_get_timeTable.php", req -> getTimeTable(s, req));
    }

    static Object getTimeTable(SchoolServer s, SchoolServer.Req req) {
        JsonObject teacher = s.find("teachers", "StaffID", req.param("TeacherID"));
        if (!s.dbName().equals(req.param("DbName")) || teacher == null) {
            return SchoolServer.error();
        }
        JsonObject reply = SchoolServer.ok("TimeTable", MobileData.timetableRows(s, teacher.get("StaffID").getAsInt()));
        reply.addProperty("WeekStartDay", teacher.get("WeekStartDay").getAsString());
        reply.addProperty("WeekEndDay", teacher.get("WeekEndDay").getAsString());
        return reply;
    }
}
