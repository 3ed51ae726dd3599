/*
 * Drives EditActivity under Robolectric the way a user would. The tests open it from the main list
 * to edit and delete a stored node, add a node whose details the stub services supply, and cover
 * the ways an add is refused or undone. Rows are seeded with store and service figures with
 * figures, both from AppTestSupport. The add helper at the end fills the form, presses save and
 * idles the main looper, so the background task's result is delivered before any assert.
 */
package net.zenribex.apps.zenribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditActivityTest extends AppTestSupport {

    @Test
    public void editingAndDeletingANodeChangeTheList() {
        PacDatabaseHelper db = db();
        int id = store(db, "MN1", "P1", "ENABLED", "Never", "0");
        store(db, "MN2", "P2", "ENABLED", "Never", "0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ExpandableListView list = (ExpandableListView) main.get().findViewById(R.id.expandable_ListView4);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // the user taps the details of the first node
        list.expandGroup(0);
        // With group 0 expanded, its child row sits at flat position 1, right after the group row;
        // clicking it must start EditActivity carrying that node's _id.
        list.performItemClick(adapter.getChildView(0, 0, true, null, list), 1, adapter.getChildId(0, 0));
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(id, edit.getIntExtra("_id", -1));

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals("MN1", editor.editName.getText().toString());
        assertEquals("203.0.113.7", editor.editIp.getText().toString());
        editor.editName.setText("MN1 home");
        editor.editIp.setText("198.51.100.4");
        editor.buttonSave.performClick();
        // Saving in edit mode finishes at once; pausing and resuming the main activity is what
        // lets the list show the new name and IP checked below.
        assertTrue(editor.isFinishing());
        main.pause().resume();
        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("MN1 home", text(group, R.id.show_mn_name));
        assertEquals("198.51.100.4", text(group, R.id.show_mn_ip));

        // The same intent is reused, so the delete targets MN1's row, which now holds the edited
        // name.
        editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        editor.buttonDelete.performClick();
        assertTrue(editor.isFinishing());
        main.pause().resume();
        // One group remains, and the total count drops to 1.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("MN2", text(adapter.getGroupView(0, false, null, list), R.id.show_mn_name));
        assertEquals("1", text(main.get(), R.id.node_counts_total_number));
    }

    @Test
    public void addingANodeStoresItWithItsDetails() throws Exception {
        // Figures for P9 let the stub explorer answer for that payee; a lastpaidtime of 0 ends up
        // stored as "Never".
        figures(node("P9", "ENABLED", 0, "250"));

        EditActivity add = add("MN9", "P9");

        assertTrue(add.isFinishing());
        PacDatabaseHelper db = db();
        assertEquals(1, db.updateMnCountsTotal());
        Cursor row = db.getData();
        row.moveToFirst();
        assertEquals("P9", row.getString(row.getColumnIndexOrThrow("payee")));
        assertEquals("ENABLED", row.getString(row.getColumnIndexOrThrow("status")));
        assertEquals("Never", row.getString(row.getColumnIndexOrThrow("last_paid")));
        // 90061 seconds is 86400 + 3600 + 60 + 1, that is one day, hour, minute and second.
        assertEquals("1 Days 1 Hrs \n1 Minutes 1 Seconds", row.getString(row.getColumnIndexOrThrow("active_time")));
        assertEquals("70215", row.getString(row.getColumnIndexOrThrow("protocol")));
        assertEquals("250", row.getString(row.getColumnIndexOrThrow("payee_balance")));
    }

    @Test
    public void aNameAlreadyStoredIsRefused() {
        store(db(), "MN1", "P1", "ENABLED", "Never", "0");

        // The duplicate name is caught before the payee is used, so the screen stays open and the
        // single stored row is untouched.
        EditActivity add = add("MN1", "PBgHxNv3fB7nTU1oEC6ELsqxbHBY3ZDeFV");

        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().updateMnCountsTotal());
    }

    @Test
    public void anUnknownPayeeOrUnfetchableDetailsLeaveNoRow() {
        // UNKNOWN has no figures, so the stub explorer answers with an error object instead of
        // node details. The JSON path then leaves no row, and the screen closes with the
        // invalid-payee toast.
        EditActivity add = add("MN8", "UNKNOWN");
        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.invalid_payee), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().updateMnCountsTotal());

        // With the data file gone, the stub cannot load figures and sends no reply, so the fetch
        // fails with an IOException and that path leaves no row either.
        data.delete();
        add("MN1", "PBgHxNv3fB7nTU1oEC6ELsqxbHBY3ZDeFV");
        assertEquals(0, db().updateMnCountsTotal());
    }

    static EditActivity add(String name, String payee) {
        EditActivity add = Robolectric.buildActivity(EditActivity.class).setup().get();
        add.editName.setText(name);
        add.editIp.setText("203.0.113.9");
        add.editPayee.setText(payee);
        add.buttonSave.performClick();
        // AppTestSupport runs the task's work inline on execute, so only onPostExecute waits for
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }
}
