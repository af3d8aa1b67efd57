package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Exam degrees and results issued by the school (teacher_set_subject_degrees.php, getMessageDetails.php). The data's
 * "results" hold one row per exam, sub-class and subject: the teacher's Closed state and Degrees, and the ResultID of
 * the result the school issued for it (0 until then) with FromServer 1 when the school set the degrees. An issued
 * result reaches the app as a message ("015") whose ResultID names it.
 */
public class Results {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "teacher_set_subject_degrees.php", req -> setDegrees(s, req));
        s.route("/getMessageDetails.php", req -> messageDetails(s, req));
    }

    /** Keeps the teacher's degrees and closed state unless the result is issued; answers with what it holds. */
    static Object setDegrees(SchoolServer s, SchoolServer.Req req) {
        JsonObject row = null;
        if (s.dbName().equals(req.param("DbName"))) {
            int examID = req.intParam("ExamID");
            int subClassID = req.intParam("SubClassID");
            int subjectID = req.intParam("SubjectID");
            for (JsonObject r : s.where("results", "ExamID", examID)) {
                if (r.get("SubClassID").getAsInt() == subClassID && r.get("SubjectID").getAsInt() == subjectID) {
                    row = r;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("ResultID", 0);
                row.addProperty("ExamID", examID);
                row.addProperty("SubClassID", subClassID);
                row.addProperty("SubjectID", subjectID);
                row.addProperty("FromServer", 0);
                s.array("results").add(row);
            }
            if (row.get("ResultID").getAsInt() == 0) {
                row.addProperty("TeacherID", req.intParam("TeacherID"));
                row.addProperty("Closed", req.intParam("Closed"));
                row.add("Degrees", JsonParser.parseString(req.param("StudentsDegrees")));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseStatus", row == null ? "DB_NOT_FOUND" : "SERIAL_SENT_SUCCESSFULLY");
        reply.addProperty("ErrorCode", row == null ? "9999" : "0000");
        for (String name : new String[] {"ResultID", "FromServer", "Closed"}) {
            reply.addProperty(name, row == null ? "0" : row.get(name).getAsString());
        }
        reply.add("StudentsDegrees", row == null ? new JsonArray() : row.get("Degrees"));
        return reply;
    }

    /**
     * The issued result a message names: its exam, sub-class, id, the school's year and each subject's degrees. A form
     * request (MessagID field) gets them as JSON text in ServerResponse.MessageDetails; a JSON request gets
     * ServerResponse as an array of the message and the result.
     */
    static Object messageDetails(SchoolServer s, SchoolServer.Req req) {
        JsonObject message = s.find("messages", "MessageID", req.param("MessagID"));
        List<JsonObject> rows = message == null || !message.has("ResultID")
                ? List.of() : s.where("results", "ResultID", message.get("ResultID").getAsInt());
        if (rows.isEmpty()) {
            return SchoolServer.error();
        }
        JsonObject details = new JsonObject();
        details.add("ExamID", rows.get(0).get("ExamID"));
        details.add("SubClassID", rows.get(0).get("SubClassID"));
        details.add("ResultID", message.get("ResultID"));
        details.add("YearID", s.data.getAsJsonObject("school").get("ActiveYear"));
        JsonArray subjects = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject subject = new JsonObject();
            subject.add("SubjectID", row.get("SubjectID"));
            subject.add("StudentsDegrees", row.get("Degrees"));
            subjects.add(subject);
        }
        details.add("Subjects", subjects);
        JsonObject reply = SchoolServer.ok(null, null);
        if (req.json != null) {
            JsonArray parts = new JsonArray();
            parts.add(message);
            parts.add(details);
            reply.add("ServerResponse", parts);
        } else {
            JsonObject response = new JsonObject();
            response.addProperty("MessageDetails", details.toString());
            reply.add("ServerResponse", response);
        }
        return reply;
    }
}
