package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Daily-book notes (teacher_set_dailyBook.php, teacher_get_dailyBook.php).
 */
public class DailyBook {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "teacher_set_dailyBook.php", req -> setDailyBook(s, req));
        s.route(MobileData.TEACHERS + "teacher_get_dailyBook.php", req -> getDailyBook(s, req));
    }

    /** Stores the uploaded notes (new ones get a server id) and answers each local id with its server id. */
    static Object setDailyBook(SchoolServer s, SchoolServer.Req req) {
        if (!s.dbName().equals(req.param("DbName"))) {
            return SchoolServer.error();
        }
        JsonArray ids = new JsonArray();
        for (JsonElement e : JsonParser.parseString(req.param("DailyBook")).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            JsonObject note = s.find("dailyBook", "DailyBookID", row.get("PublicDailyBookID").getAsInt());
            if (note == null) {
                note = new JsonObject();
                note.addProperty("DailyBookID", s.nextId("dailyBook", "DailyBookID", 1));
                note.addProperty("TeacherID", req.intParam("TeacherID"));
                s.array("dailyBook").add(note);
            }
            for (String field : new String[]{"SubClassID", "SubjectID", "DailyBookDate", "DailyBookDetails", "DUserID", "DDate"}) {
                if (row.has(field)) {
                    note.add(field, row.get(field));
                }
            }
            JsonObject pair = new JsonObject();
            pair.addProperty("DailyBookID", row.get("DailyBookID").getAsString());
            pair.addProperty("PublicDailyBookID", note.get("DailyBookID").getAsString());
            ids.add(pair);
        }
        JsonObject reply = SchoolServer.ok("DailyBook", ids);
        reply.addProperty("ResponseStatus", "SERIAL_SENT_SUCCESSFULLY");
        return reply;
    }

    /** The teacher's notes of one date, deleted ones included (their DUserID tells the app). */
    static Object getDailyBook(SchoolServer s, SchoolServer.Req req) {
        if (!s.dbName().equals(req.param("DbName"))) {
            return SchoolServer.error();
        }
        JsonArray rows = new JsonArray();
        for (JsonObject note : s.where("dailyBook", "TeacherID", req.intParam("TeacherID"))) {
            if (note.get("DailyBookDate").getAsString().equals(req.param("DailyBookDate"))) {
                JsonObject row = MobileData.dailyBookRow(s, note);
                row.addProperty("staffID", note.get("TeacherID").getAsString());
                row.addProperty("DDate", note.get("DDate").getAsString());
                row.addProperty("DUserID", note.get("DUserID").getAsString());
                rows.add(row);
            }
        }
        return SchoolServer.ok("DailyBook", rows);
    }
}
