package schoolserver;

/**
 * Daily-book notes (teacher_set_dailyBook.php, teacher_get_dailyBook.php).
 */
public class DailyBook {

    static void register(SchoolServer s) {
    }
}
