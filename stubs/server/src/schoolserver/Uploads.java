package schoolserver;

/**
 * The push token and the error log (app-updateToken.php, common/catch_log.php).
 */
public class Uploads {

    static void register(SchoolServer s) {
    }
}
