package schoolserver;

/**
 * Exam degrees and results issued by the school (teacher_set_subject_degrees.php, getMessageDetails.php).
 */
public class Results {

    static void register(SchoolServer s) {
    }
}
