/*
 * Checks MainActivity after a full start: both pages and their titles, the add button starting
 * EditActivity in add mode, and one periodic job for mJobScheduler.
 */
package net.zenribex.apps.zenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startShowsBothScreensOpensTheAddScreenAndSchedulesTheJob() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Monitor", main.viewPager.getAdapter().getPageTitle(0));
        assertEquals("Market", main.viewPager.getAdapter().getPageTitle(1));
        assertNotNull(main.findViewById(R.id.expandable_ListView4));
        assertNotNull(main.findViewById(R.id.swipe_market));
        main.viewPager.setCurrentItem(1);
        assertEquals(1, main.viewPager.getCurrentItem());

        main.findViewById(R.id.add_node).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), add.getComponent().getClassName());
        // With no "_id" extra, EditActivity takes its add branch.
        assertFalse(add.hasExtra("_id"));

        List<JobInfo> jobs = main.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(mJobScheduler.class.getName(), jobs.get(0).getService().getClassName());
        // The job is registered as periodic, not as a one-off.
        assertTrue(jobs.get(0).isPeriodic());
    }
}
