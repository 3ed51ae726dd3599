/*
 * Calls mJobScheduler.onStartJob directly, with null parameters, on a service built by
 * Robolectric. With a network, it must refresh each stored payee that has figures and post
 * notifications. Without one, it must finish at once and change nothing.
 */
package net.zenribex.apps.zenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class mJobSchedulerTest extends AppTestSupport {

    @Test
    public void onStartJobUpdatesEachKnownPayeeWhenTheNetworkIsUp() throws Exception {
        PacDatabaseHelper db = db();
        int id = store(db, "MN1", "P1", "ENABLED", "Never", "0");
        int unknown = store(db, "MN2", "UNKNOWN", "ENABLED", "Never", "7");
        figures(node("P1", "WATCHDOG_EXPIRED", 1765390000, "1000"));
        mJobScheduler job = Robolectric.buildService(mJobScheduler.class).create().get();

        // True tells the scheduler the work goes on after onStartJob returns, as the JobService
        // contract defines.
        assertTrue(job.onStartJob(null));

        // the job is reported finished only once the update is done
        assertFalse(shadowOf(job).getIsJobFinished());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("WATCHDOG_EXPIRED", column(db, id, "status"));
        assertEquals("1000", column(db, id, "payee_balance"));
        assertEquals("1 Days 1 Hrs \n1 Minutes 1 Seconds", column(db, id, "active_time"));
        // The UNKNOWN payee keeps its stored status and balance.
        assertEquals("ENABLED", column(db, unknown, "status"));
        assertEquals("7", column(db, unknown, "payee_balance"));
        // One notification for the status change and one for the new last-paid time.
        assertEquals(2, shadowOf(MonitorTest.notifications()).getAllNotifications().size());
    }

    @Test
    public void onStartJobDoesNothingWhenTheNetworkIsDown() throws Exception {
        PacDatabaseHelper db = db();
        int id = store(db, "MN1", "P1", "ENABLED", "Never", "0");
        figures(node("P1", "WATCHDOG_EXPIRED", 1765390000, "1000"));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mJobScheduler job = Robolectric.buildService(mJobScheduler.class).create().get();

        assertTrue(job.onStartJob(null));

        // Here the job is already reported finished without idling the looper.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("ENABLED", column(db, id, "status"));
        // The balance keeps the stored 0.
        assertEquals("0", column(db, id, "payee_balance"));
        assertTrue(shadowOf(MonitorTest.notifications()).getAllNotifications().isEmpty());
    }
}
