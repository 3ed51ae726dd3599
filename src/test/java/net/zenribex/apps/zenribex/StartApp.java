/*
 * Asserts nothing, so it fails only if a step throws. The print helper walks each view tree
 * recursively and prints every TextView by its resource entry name and text.
 */
package net.zenribex.apps.zenribex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as the launcher would, with the stand-in services answering
 * from stubs/sample-data.properties, adds the sample masternode through the add screen and prints
 * what the Monitor and Market screens show. Not part of the test run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        main.get().findViewById(R.id.add_node).performClick();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        edit.editName.setText("MN1");
        edit.editIp.setText("203.0.113.7");
        edit.editPayee.setText("PBgHxNv3fB7nTU1oEC6ELsqxbHBY3ZDeFV");
        edit.buttonSave.performClick();
        // Idling delivers the add task's result, which finishes the editor.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming the main activity reloads the list with the new node.
        main.pause().resume();

        ExpandableListView list = (ExpandableListView) main.get().findViewById(R.id.expandable_ListView4);
        list.expandGroup(0);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        System.out.println("== Monitor ==");
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Child 0 of each group is its detail view, taken from the adapter whether or not the
            // group is expanded.
            print(adapter.getGroupView(g, true, null, list));
            print(adapter.getChildView(g, 0, true, null, list));
        }
        // The parent of the total count view holds the counts row, so every count on it prints.
        print((View) main.get().findViewById(R.id.node_counts_total_number).getParent());
        System.out.println("== Market ==");
        print(main.get().findViewById(R.id.swipe_market));
    }

    private static void print(View v) {
        if (v instanceof ExpandableListView) {
            // The list itself is skipped, since its rows were already printed through the adapter.
            return;
        }
        if (v instanceof TextView) {
            // Buttons are TextViews too; each printed view needs an id, since getResourceEntryName
            // throws Resources.NotFoundException for one without.
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
