/*
 * Builds the main screen: a two-page swipeable pager with titled tabs (monitor first, market
 * second), a button that opens EditActivity, and a periodic background job handled by
 * mJobScheduler; each onCreate schedules that job again.
 */
package net.zenribex.apps.zenribex;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    /**
     * JobScheduler identifies jobs by this id, and scheduling again with the same id replaces the
     * earlier job, so repeated onCreate calls such as after rotation leave one periodic job.
     */
    private static final int JOB_ID = 1;

    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //the two screens, switched by swipe or by their tabs
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the market page, and getCount keeps positions
                // to 0 and 1.
                return position == 0 ? new Monitor4Activity() : new MktActivity();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.monitor : R.string.market);
            }
        });

        Button addNode = (Button) findViewById(R.id.add_node);
        addNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditActivity.class));
            }
        });

        //update the masternodes in the background
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The period is given in milliseconds: 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(this, mJobScheduler.class))
                .setPeriodic(15 * 60 * 1000)
                .build();
        jobScheduler.schedule(jobInfo);
        Log.d(TAG, "mJobScheduler scheduled every 15 minutes");
    }
}
