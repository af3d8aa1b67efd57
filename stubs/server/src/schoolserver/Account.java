package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sign-up and the account check (app-CheckAccount2.php), in its three dialects: activation by phone, login name and
 * password; the guided sub-classes (getSubClasses=1); the school's active year (getActiveYear=1).
 */
public class Account {

    static void register(SchoolServer s) {
        s.route(MobileData.TEACHERS + "app-CheckAccount2.php", req -> checkAccount(s, req));
    }

    static Object checkAccount(SchoolServer s, SchoolServer.Req req) {
        JsonObject school = s.data.getAsJsonObject("school");
        JsonObject reply = new JsonObject();
        if ("1".equals(req.param("getActiveYear")) || "1".equals(req.param("getSubClasses"))) {
            if (!s.dbName().equals(req.param("DbName")) || s.find("teachers", "StaffID", req.intParam("StaffID")) == null) {
                reply.addProperty("status", "9999");
            } else if ("1".equals(req.param("getActiveYear"))) {
                reply.addProperty("status", "0000");
                reply.addProperty("ActiveYear", school.get("ActiveYear").getAsString());
            } else {
                reply.addProperty("status", "0000");
                reply.add("Subclasses", subClasses(s, req.intParam("StaffID")));
            }
            return reply;
        }

        JsonObject teacher = s.find("teachers", "LoginName", req.param("LoginName"));
        if (teacher == null || !teacher.get("StaffPhone").getAsString().equals(req.param("phone_no"))
                || !teacher.get("Password").getAsString().equals(req.param("UserPass"))) {
            reply.addProperty("status", "STATUS_NOT_FOUND");
            return reply;
        }
        String token = req.param("Token");
        if (token != null && !token.isEmpty()) {
            JsonObject kept = new JsonObject();
            kept.addProperty("StaffID", teacher.get("StaffID").getAsInt());
            kept.addProperty("Token", token);
            s.array("tokens").add(kept);
        }
        JsonObject account = new JsonObject();
        for (String key : new String[] {"UserID", "StaffID", "StaffName", "StaffPhone", "LoginName", "Attendence", "Results",
                "DailyBook", "Behavior", "WeekStartDay", "WeekEndDay"}) {
            account.addProperty(key, teacher.get(key).getAsString());
        }
        account.addProperty("UserPassword", md5(teacher.get("Password").getAsString()));
        for (String key : new String[] {"DbName", "SchoolID", "OrgName", "org_ID", "Address", "ActiveYear"}) {
            account.addProperty(key, school.get(key).getAsString());
        }
        JsonArray subClasses = subClasses(s, teacher.get("StaffID").getAsInt());
        if (subClasses.isEmpty()) {
            JsonObject none = new JsonObject();
            for (String key : new String[] {"SubClassID", "SubClassName", "SchoolID", "ClassID"}) {
                none.addProperty(key, "0");
            }
            subClasses.add(none);
        }
        JsonObject schoolRow = new JsonObject();
        schoolRow.addProperty("SchoolID", school.get("SchoolID").getAsString());
        schoolRow.addProperty("SchoolName", school.get("SchoolName").getAsString());
        JsonArray schools = new JsonArray();
        schools.add(schoolRow);
        reply.addProperty("status", "STATUS_OK");
        reply.add("ServerResponse", account);
        reply.add("Subclasses", subClasses);
        reply.add("Schools", schools);
        return reply;
    }

    /** The sub-classes the teacher guides, names in plain text. */
    static JsonArray subClasses(SchoolServer s, int staffID) {
        JsonArray rows = new JsonArray();
        for (JsonObject sc : s.where("subClasses", "GuideStaffID", staffID)) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"SubClassID", "SubClassName", "SchoolID", "ClassID"}) {
                row.addProperty(key, sc.get(key).getAsString());
            }
            rows.add(row);
        }
        return rows;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
