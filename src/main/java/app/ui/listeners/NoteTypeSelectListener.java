/*
 * Handles a pick from the note type dialog. It records the chosen label on EditNoteActivity and
 * finds the type id at the same position in typeIds. It then reads that row's start and current
 * version ids through the content provider and stores the start id as the pending linked note id.
 * typeLabels and the keys of typeIds must be in the same order, which the LinkedHashMap keeps as
 * insertion order.
 */
package app.ui.listeners;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.garranix.ripple.contentprovider.CustomContentProvider;
import com.garranix.ripple.ui.tabs.EditNoteActivity;

import app.data.store.PostStore;

import java.util.LinkedHashMap;

public class NoteTypeSelectListener implements DialogInterface.OnClickListener {

    private final EditNoteActivity activity;
    private final String[] typeLabels;
    private final LinkedHashMap typeIds;

    public NoteTypeSelectListener(EditNoteActivity inputActivity, String[] typeLabels, LinkedHashMap typeIds) {
        this.activity = inputActivity;
        this.typeLabels = typeLabels;
        this.typeIds = typeIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pendingReference = typeLabels[which];

        int widgetIndex = 0;

        // The loop counts keys until it reaches position which; e.g. keys 0, 17, 42 with which 2
        // select 42. Each key must be an Integer or the cast throws ClassCastException.
        for (Object key : typeIds.keySet()) {
            int type_id = (Integer) key;
            if (widgetIndex == which) {
                String start_version_id = "";
                String curr_version_id = "";

                Context applicationContext = activity.getApplicationContext();
                String[] projection = {"start_version_id", "curr_version_id"};
                // Ids of zero or below skip the query, so both version ids stay empty.
                if (type_id > 0) {
                    Cursor cursor = applicationContext.getContentResolver().query(ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, type_id), projection, null, null, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            start_version_id = cursor.getString(cursor.getColumnIndexOrThrow("start_version_id"));
                            curr_version_id = cursor.getString(cursor.getColumnIndexOrThrow("curr_version_id"));
                        }
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }

                // An empty id, whether from no query, no row or an empty column, triggers
                // resetVersionIds for this type before the empty start id is stored.
                if (start_version_id.equalsIgnoreCase("") || curr_version_id.equalsIgnoreCase("")) {
                    PostStore.resetVersionIds(applicationContext, type_id);
                }

                activity.linkedNoteIdPending = start_version_id;

                break;
            }
            widgetIndex++;
        }

    }

}
