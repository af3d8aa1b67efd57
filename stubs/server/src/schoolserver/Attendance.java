package schoolserver;

/**
 * Attendance sheets (teacher_set_attendance.php).
 */
public class Attendance {

    static void register(SchoolServer s) {
    }
}
