package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Push messages kept for the teacher: their recall and receipts (recallMessages.php, messageReceived.php). Each kept
 * message has its MessageID, the teacher's id as EntityID, the comma-separated text the app parses, and whether the
 * app acknowledged it.
 */
public class Messages {

    static void register(SchoolServer s) {
        s.route("/recallMessages.php", req -> recall(s, req));
        s.route("/messageReceived.php", req -> received(s, req));
    }

    /** The teacher's messages not yet acknowledged. */
    static Object recall(SchoolServer s, SchoolServer.Req req) {
        JsonArray texts = new JsonArray();
        for (JsonObject m : s.where("messages", "EntityID", req.intParam("EntityID"))) {
            if (m.get("Received").getAsInt() == 0) {
                texts.add(m.get("Message").getAsString());
            }
        }
        return SchoolServer.ok("Messages", texts);
    }

    /**
     * Keeps the receipt as sent (the push service sends MessageID, Received, EntityType and EntityID; the recall sends
     * MessageID only) and marks the kept message acknowledged.
     */
    static Object received(SchoolServer s, SchoolServer.Req req) {
        s.array("receipts").add(SchoolServer.GSON.toJsonTree(req.form));
        JsonObject m = s.find("messages", "MessageID", req.param("MessageID"));
        if (m == null) {
            return SchoolServer.error();
        }
        m.addProperty("Received", 1);
        return SchoolServer.ok(null, null);
    }
}
