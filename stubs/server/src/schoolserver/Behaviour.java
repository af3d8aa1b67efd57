package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.ok;

/**
 * Students' behaviour records and a class's data (teacher_set_student_behavior.php, teacher_get_students_behaviors.php, app-getSubClassData.php).
 */
public class Behaviour {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "teacher_set_student_behavior.php", req -> setBehaviour(s, req));
        s.route(MobileData.TEACHERS + "teacher_get_students_behaviors.php", req -> s.dbName().equals(req.param("DbName"))
                ? ok("StudentBehaviors", MobileData.studentBehaviourRows(s, "StdID", req.intParam("StudentID"))) : SchoolServer.error());
        s.route(MobileData.TEACHERS + "app-getSubClassData.php", req -> subClassData(s, req));
    }

    /**
     * Stores a new, edited or deleted record: the one with the sent PublicStdBehaviorID, else the one this
     * teacher sent before under the same local id, else a new one. Replies with the app's id and the server's.
     */
    static Object setBehaviour(SchoolServer s, SchoolServer.Req req) {
        JsonObject reply = new JsonObject();
        JsonObject student = s.find("students", "StudentID", req.intParam("StudentID"));
        if (!s.dbName().equals(req.param("DbName")) || student == null
                || s.find("behaviours", "BehaviorID", req.intParam("BehaviorID")) == null) {
            reply.addProperty("ResponseStatus", "NOT_SENT");
            reply.addProperty("ErrorCode", "9999");
            return reply;
        }
        JsonObject record = s.find("studentBehaviours", "StdBehaviorID", req.intParam("PublicStdBehaviorID"));
        if (record == null) {
            for (JsonObject o : s.where("studentBehaviours", "TeacherID", req.intParam("TeacherID"))) {
                if (o.has("LocalID") && o.get("LocalID").getAsInt() == req.intParam("StdBehaviorID")) {
                    record = o;
                }
            }
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("StdBehaviorID", s.nextId("studentBehaviours", "StdBehaviorID", 501));
            record.addProperty("LocalID", req.intParam("StdBehaviorID"));
            s.array("studentBehaviours").add(record);
        }
        record.addProperty("StdID", req.intParam("StudentID"));
        record.addProperty("SubClassID", student.get("SubClassID").getAsInt());
        record.addProperty("BehaviorID", req.intParam("BehaviorID"));
        record.addProperty("StdBehaviorDate", req.param("StdBehaviorDate"));
        record.addProperty("StdBehaviorDetails", req.param("StdBehaviorDetails"));
        record.addProperty("VisibileToGuardian", req.intParam("VisibileToGuardian"));
        record.addProperty("TeacherID", req.intParam("TeacherID"));
        record.addProperty("Deleted", req.intParam("Deleted"));

        reply.addProperty("ResponseStatus", "SERIAL_SENT_SUCCESSFULLY");
        reply.addProperty("ErrorCode", "0000");
        reply.addProperty("StdBehaviorID", req.param("StdBehaviorID"));
        reply.addProperty("PublicStdBehaviorID", record.get("StdBehaviorID").getAsString());
        return reply;
    }

    /** A class's students and their behaviour records, as two parts. */
    static Object subClassData(SchoolServer s, SchoolServer.Req req) {
        JsonArray parts = new JsonArray();
        if (!s.dbName().equals(req.param("DbName"))) {
            parts.add(SchoolServer.error());
            parts.add(SchoolServer.error());
            return parts;
        }
        int subClassID = req.intParam("SubClassID");
        parts.add(ok("Students", MobileData.studentRows(s, subClassID)));
        parts.add(ok("StudentBehaviors", MobileData.studentBehaviourRows(s, "SubClassID", subClassID)));
        return parts;
    }
}
