package schoolserver;

/**
 * Push messages kept for the teacher: their recall and receipt (recallMessages.php, messageReceived.php).
 */
public class Messages {

    static void register(SchoolServer s) {
    }
}
