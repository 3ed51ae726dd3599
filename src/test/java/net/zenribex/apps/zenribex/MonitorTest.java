/*
 * Tests the monitor page: how stored rows appear in the expandable list, the count and balance
 * totals, and what a swipe refresh does. The refresh tests seed figures for one payee through the
 * stub services. They check the updated row, the notifications posted for a status change and a
 * payment, and the sounds the helper plays. A refresh where neither status nor last paid changes
 * must post nothing.
 */
package net.zenribex.apps.zenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MonitorTest extends AppTestSupport {

    @Test
    public void listShowsStoredNodesTheirDetailsAndTheCounts() {
        PacDatabaseHelper db = db();
        int id = store(db, "MN1", "P1", "ENABLED", "Never", "1000");
        db.setProtocol("70215", id);
        db.setRank("12", id);
        // One row each of ENABLED, WATCHDOG_EXPIRED and NEW_START_REQUIRED gives 1 in each of the
        // enabled, watchdog and other counts asserted below.
        store(db, "MN2", "P2", "WATCHDOG_EXPIRED", "Never", "2500.5");
        store(db, "MN3", "P3", "NEW_START_REQUIRED", "Never", "0");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_ListView4);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(3, adapter.getGroupCount());
        // Group 1 is MN2, so here the rows appear in the order they were stored.
        View group = adapter.getGroupView(1, false, null, list);
        assertEquals("MN2", text(group, R.id.show_mn_name));
        assertEquals("203.0.113.7", text(group, R.id.show_mn_ip));
        assertEquals("WATCHDOG_EXPIRED", text(group, R.id.status_status));
        View details = adapter.getChildView(0, 0, true, null, list);
        assertEquals("70215", text(details, R.id.status_protocol));
        assertEquals("Never", text(details, R.id.status_last_paid));
        assertEquals("P1", text(details, R.id.status_payee));
        assertEquals("1000", text(details, R.id.status_payee_balance));
        assertEquals("12", text(details, R.id.status_rank));

        // Expanding group 1 collapses group 0, so at most one group is open at a time.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));

        assertEquals("3", text(main, R.id.node_counts_total_number));
        assertEquals("1", text(main, R.id.node_counts_enabled_number));
        assertEquals("1", text(main, R.id.node_counts_watchdog_number));
        assertEquals("1", text(main, R.id.node_counts_other_number));
        // The balances sum to 1000 + 2500.5 + 0 = 3500.5, shown as 3,500.
        assertEquals("3,500", text(main, R.id.balance_total_number));
    }

    @Test
    public void swipeRefreshesEachKnownPayeeAndNotifiesChanges() throws Exception {
        PacDatabaseHelper db = db();
        store(db, "MN1", "P1", "ENABLED", "Never", "0");
        // A payee named UNKNOWN has no figures in the stub, and the refresh leaves its row as
        // stored.
        int unknown = store(db, "MN2", "UNKNOWN", "ENABLED", "Never", "7");
        // P1 moves from ENABLED to NEW_START_REQUIRED and from Never to a real last-paid time;
        // these are the two changes behind the two notifications.
        figures(node("P1", "NEW_START_REQUIRED", 1765390000, "1000"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        swipe(main, R.id.swipe);

        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_ListView4);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("NEW_START_REQUIRED", text(group, R.id.status_status));
        assertEquals("203.0.113.7", text(group, R.id.show_mn_ip));
        View details = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // The seconds are multiplied by 1000L, a long, since 1765390000 * 1000 overflows int; the
        // expected text uses the default time zone.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy\nhh:mm:ss a z").format(1765390000 * 1000L),
                text(details, R.id.status_last_paid));
        assertEquals("1 Days 1 Hrs \n1 Minutes 1 Seconds", text(details, R.id.status_active_time));
        assertEquals("1000", text(details, R.id.status_payee_balance));
        // Only MN1 is now outside both ENABLED and WATCHDOG_EXPIRED.
        assertEquals("1", text(main, R.id.node_counts_other_number));
        // 1000 from the refreshed P1 plus the 7 kept on the skipped row.
        assertEquals("1,007", text(main, R.id.balance_total_number));
        // the unknown payee is skipped
        assertEquals("ENABLED", column(db, unknown, "status"));
        assertEquals("Never", column(db, unknown, "last_paid"));

        // A TreeMap sorts by title, so toString gives a fixed order for the comparison below.
        Map<String, String> posted = new TreeMap<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            posted.put(shadowOf(n).getContentTitle().toString(), shadowOf(n).getContentText().toString());
            // Each notification's tap intent opens MainActivity.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("{$PAC Payment Received=MN1 has received a payment, $PAC Status Update=MN1 Status has changed!}",
                posted.toString());
        PacDatabaseHelper sounds = monitor(main).mPacDatabaseHelper;
        // The status-change sound and the payment sound were both started on the helper owned by
        // the monitor fragment.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.status).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.justgotpaid).getState());
    }

    @Test
    public void refreshWithUnchangedStatusAndLastPaidPostsNothing() throws Exception {
        int id = store(db(), "MN1", "P1", "ENABLED", "Never", "0");
        // Status stays ENABLED and a lastpaidtime of 0 keeps "Never", so only the balance changes.
        figures(node("P1", "ENABLED", 0, "40"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        swipe(main, R.id.swipe);

        // The balance is still written even though nothing is notified.
        assertEquals("40", column(db(), id, "payee_balance"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertFalse(shadowOf(monitor(main).mPacDatabaseHelper.status).getState() == ShadowMediaPlayer.State.STARTED);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Monitor4Activity monitor(MainActivity main) {
        // Relies on the monitor fragment being the first one the fragment manager lists.
        return (Monitor4Activity) main.getSupportFragmentManager().getFragments().get(0);
    }
}
