package schoolserver;

/**
 * Sign-up and the account check (app-CheckAccount2.php).
 */
public class Account {

    static void register(SchoolServer s) {
    }
}
