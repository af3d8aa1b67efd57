/*
 * Runs the teacher's message recall against the local school server, first with the school server
 * out of reach and then with it reachable. A signed-up teacher opens the home screen, and a recall
 * job started with the HTTPS proxy port set to 9 fails and shows the recalling-error banner. The
 * same job started again acknowledges the pending messages and hides the banner. received() and
 * state() read back what the server recorded, and a last run of the RecallingMessages service
 * finds nothing left to acknowledge.
 */
package com.mibeto.it.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mibeto.Services.fierbase.RecallingMassagesJobService;
import com.mibeto.Services.fierbase.RecallingMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The recall of the push messages the teacher missed (recallMessages.php), and their receipt (messageReceived.php). */
public class RecallTest extends ServerTest {

    /**
     * Message IDs in the order the receipt requests reached the server, so assertions on this list
     * also check the order of the receipts.
     */
    List<String> received() {
        List<String> ids = new ArrayList<>();
        for (SchoolServer.Req r : server.requests("/messageReceived.php")) {
            ids.add(r.param("MessageID"));
        }
        return ids;
    }

    /**
     * Reads the server's Received flag for one message: 0 while it is pending, and 1 once the app
     * has sent its receipt.
     */
    int state(int messageID) {
        return server.find("messages", "MessageID", messageID).get("Received").getAsInt();
    }

    @Test
    public void recallAcknowledgesThePendingMessagesAndTheBannerFollows() throws Exception {
        signUp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = home.findViewById(R.id.recallingError);
        // The recall sends this stored staff ID as EntityID, so the job must not start before home
        // has stored it.
        waitFor("the staff id", () -> new com.mibeto.Uitlity.PUtil(app).GetStaffID().equals("42"));

        RecallingMassagesJobService failing = Robolectric.setupService(RecallingMassagesJobService.class);
        // The previous port is kept so that the finally block puts it back even if the failing run
        // throws; otherwise the second job would also miss the server.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "9"); // the school server out of reach
        try {
            assertTrue(startJob(failing, 2123, null));
            waitFor("the failed recall", () -> shadowOf(failing).getIsJobFinished());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(0, state(902));

        // A new service instance with the same job ID 2123 runs once the proxy port is restored.
        assertTrue(startJob(Robolectric.setupService(RecallingMassagesJobService.class), 2123, null));
        waitFor("the receipts", () -> received().size() == 2);
        assertEquals("42", server.requests("/recallMessages.php").get(0).param("EntityID"));
        assertEquals(Arrays.asList("902", "903"), received()); // 903 is a type "6" message: its id is its sixth field
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(state(902), state(903), state(904))); // 904 is another teacher's
        assertEquals(View.GONE, banner.getVisibility());

        // The started service runs last; its recall request is the second one and adds no receipt,
        // because both messages are already acknowledged.
        RecallingMessages service = Robolectric.buildService(RecallingMessages.class).create().get();
        service.onStartCommand(null, 0, 1);
        waitFor("the service's end", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(2, server.requests("/recallMessages.php").size());
        assertEquals(2, received().size()); // nothing left to recall
    }
}
