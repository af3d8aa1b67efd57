package schoolserver;

/**
 * Students' behaviour records and a class's data (teacher_set_student_behavior.php, teacher_get_students_behaviors.php, app-getSubClassData.php).
 */
public class Behaviour {

    static void register(SchoolServer s) {
    }
}
