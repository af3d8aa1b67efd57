package schoolserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Attendance sheets (teacher_set_attendance.php).
 */
public class Attendance {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "teacher_set_attendance.php", req -> setAttendance(s, req));
    }

    /**
     * Stores a class's sheet for a date: the one with the sent PublicAttendanceID, else the class's sheet of
     * that date, else a new one. Replies with the app's AttendanceID and the server's id.
     */
    static Object setAttendance(SchoolServer s, SchoolServer.Req req) {
        JsonObject reply = new JsonObject();
        if (!s.dbName().equals(req.param("DbName")) || s.find("subClasses", "SubClassID", req.intParam("SubClassID")) == null) {
            reply.addProperty("ResponseStatus", "NOT_SENT");
            reply.addProperty("ErrorCode", "9999");
            return reply;
        }
        JsonObject sheet = s.find("attendance", "AttendanceID", req.intParam("PublicAttendanceID"));
        if (sheet == null) {
            for (JsonObject o : s.where("attendance", "SubClassID", req.intParam("SubClassID"))) {
                if (o.get("AttendanceDate").getAsString().equals(req.param("AttendanceDate"))) {
                    sheet = o;
                }
            }
        }
        if (sheet == null) {
            sheet = new JsonObject();
            sheet.addProperty("AttendanceID", s.nextId("attendance", "AttendanceID", 901));
            s.array("attendance").add(sheet);
        }
        sheet.addProperty("SubClassID", req.intParam("SubClassID"));
        sheet.addProperty("AttendanceDate", req.param("AttendanceDate"));
        sheet.addProperty("TeacherID", req.intParam("TeacherID"));
        sheet.addProperty("UserID", req.intParam("UserID"));
        sheet.addProperty("UDate", req.param("UDate"));
        sheet.add("Students", JsonParser.parseString(req.param("StudentsAttendance")));

        reply.addProperty("ResponseStatus", "SERIAL_SENT_SUCCESSFULLY");
        reply.addProperty("ErrorCode", "0000");
        reply.addProperty("AttendanceID", req.param("AttendanceID"));
        reply.addProperty("PublicAttendanceID", sheet.get("AttendanceID").getAsString());
        return reply;
    }
}
