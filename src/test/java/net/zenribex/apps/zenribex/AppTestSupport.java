package net.zenribex.apps.zenribex;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.WebServicesStub;

/** What the host does before the app runs, and the stand-in services with a data file per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    File data;

    @Before
    public void startHost() throws Exception {
        // Every data source reports 500 ms and no preparation delay, so the app's MediaPlayers can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Picasso takes its Context from this provider, so it is set up before any screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        //AsyncTasks run to their end when executed; onPostExecute runs when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test gets a fresh file, so figures written by one test never reach the next.
        // WebServicesStub reads the file again on every request, so figures() can change replies
        // mid-test.
        data = File.createTempFile("figures", ".properties");
        data.deleteOnExit();
        WebServicesStub.start(data);
        figures();
    }

    /** The sample figures of stubs/, with lines added or overriding them. */
    void figures(String... lines) throws Exception {
        // The file is reset to the sample first. Appended lines come after it, and Properties
        // keeps the last value for a repeated key, so they override the sample.
        Files.copy(new File("stubs/sample-data.properties").toPath(), data.toPath(), REPLACE_EXISTING);
        Files.write(data.toPath(), Arrays.asList(lines), StandardOpenOption.APPEND);
    }

    /** The figures the explorer and block explorer give for payee. */
    static String[] node(String payee, String status, long lastpaidtime, String balance) {
        // activeseconds 90061 = 1 day, 1 h, 1 min and 1 s, which the tests expect as "1 Days 1 Hrs
        // \n1 Minutes 1 Seconds".
        return new String[]{payee + ".status=" + status, payee + ".protocol=70215", payee + ".ip=203.0.113.7:7112",
                payee + ".rank=12", payee + ".lastseen=1765400000", payee + ".lastpaidtime=" + lastpaidtime,
                payee + ".activeseconds=90061", payee + ".balance=" + balance};
    }

    /** A stored masternode as the add screen leaves it. */
    static int store(PacDatabaseHelper db, String name, String payee, String status, String lastPaid, String balance) {
        db.addProfile(name, "203.0.113.7");
        Cursor c = db.getItemID(name);
        // This takes the first row with the name, so callers pass distinct names.
        c.moveToFirst();
        int id = c.getInt(0);
        db.setPayee(payee, id);
        db.setStatus(status, id);
        db.setLastPaid(lastPaid, id);
        db.setPayeeBalance(balance, id);
        return id;
    }

    static PacDatabaseHelper db() {
        return new PacDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** A column of the stored masternode _id. */
    static String column(PacDatabaseHelper db, int _id, String column) {
        Cursor c = db.getData();
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndexOrThrow("_id")) == _id) {
                return c.getString(c.getColumnIndexOrThrow(column));
            }
        }
        // Returns null when no row has this _id, for example after a delete.
        return null;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user's swipe down on a SwipeRefreshLayout. */
    static void swipe(Activity activity, int id) throws Exception {
        // mListener is a private field read by reflection, so renaming it in the support library
        // breaks every swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
        // The refresh's tasks have already run inline. Idling the looper delivers their
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
