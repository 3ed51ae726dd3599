/*
 * Feeds an expandable list from database cursors: the cursor given to the constructor supplies the
 * group rows, and when the list needs a group's children, getChildrenCursor reads that row's _id
 * and asks the helper for the matching child cursor.
 */
package net.zenribex.apps.zenribex;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorTreeAdapter;

public class ExpandableListAdapter extends SimpleCursorTreeAdapter {

    PacDatabaseHelper mPacDatabaseHelper;

    public ExpandableListAdapter(Context context, Cursor cursor,
                                 int groupLayout, String[] groupFrom, int[] groupTo,
                                 int childLayout, String[] childFrom, int[] childTo) {
        super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        mPacDatabaseHelper = new PacDatabaseHelper(context);
    }

    // The child of a masternode's row holds its details
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Throws if the group cursor has no "_id" column, so the group query must select it.
        int _id = groupCursor.getInt(groupCursor.getColumnIndexOrThrow("_id"));
        return mPacDatabaseHelper.getExpandableChild(_id);
    }
}
