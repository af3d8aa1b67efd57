package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push token and the error log (app-updateToken.php, common/catch_log.php).
 */
public class Uploads {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "app-updateToken.php", req -> updateToken(s, req));
        s.route("/myschool_connect/common/catch_log.php", req -> catchLog(s, req));
    }

    /** Keeps the teacher's token; Status "OK" once it is kept. */
    static Object updateToken(SchoolServer s, SchoolServer.Req req) {
        if (!s.dbName().equals(req.param("DbName"))) {
            return SchoolServer.error();
        }
        JsonObject reply = SchoolServer.ok(null, null);
        if (s.find("teachers", "StaffID", req.intParam("StaffID")) == null) {
            reply.addProperty("Status", "NOT_FOUND");
            return reply;
        }
        JsonObject token = s.find("tokens", "StaffID", req.intParam("StaffID"));
        if (token == null) {
            token = new JsonObject();
            token.addProperty("StaffID", req.intParam("StaffID"));
            s.array("tokens").add(token);
        }
        token.addProperty("Token", req.param("Token"));
        reply.addProperty("Status", "OK");
        return reply;
    }

    /** Keeps the app's error rows and answers with the ids it kept. */
    static Object catchLog(SchoolServer s, SchoolServer.Req req) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : req.json.getAsJsonArray("CatchLogs")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            s.array("catchLogs").add(row);
            ids.add(row.get("CatchLogID").getAsString());
        }
        JsonObject reply = SchoolServer.ok(null, null);
        reply.addProperty("ResponseStatusAndroid", "SERIAL_SENT_SUCCESSFULLY");
        reply.addProperty("SuccessfullSyncCatchLogIDs", String.join(",", ids));
        return reply;
    }
}
