package schoolserver;

/**
 * The teacher's timetable (teacher_get_timeTable.php).
 */
public class Timetable {

    static void register(SchoolServer s) {
    }
}
