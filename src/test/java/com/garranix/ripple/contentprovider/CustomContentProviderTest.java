/*
 * Robolectric tests reach the content provider through the application's ContentResolver. One test
 * runs each table in TABLES through the same cycle: insert two rows, update them by row URI and by
 * collection URI with selections, query the results, delete by row, then delete with no selection
 * to see the ids start over. The other test checks that unknown URIs, an insert on a row URI and
 * an unknown projection column throw IllegalArgumentException. values() puts one string into every
 * given column, so each insert fills all of a table's required columns.
 */
package com.garranix.ripple.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Each table's collection URI with its not-null columns; the first one is the one updated. */
    private static final Object[][] TABLES = {
            {CustomContentProvider.OBJECT_URI, new String[]{"title", "author", "label", "content"}},
            {CustomContentProvider.SHARE_URI, new String[]{"key_path", "type", "ver_unique_id", "object_id"}},
            {CustomContentProvider.ANALYTICS_URI, new String[]{"labels"}},
            {CustomContentProvider.PERSON_URI, new String[]{"rating", "unique_id", "stats"}},
            {CustomContentProvider.CUSTOM_LABEL_URI, new String[]{"name"}},
            {CustomContentProvider.SERVICE_URI, new String[]{"title", "author", "label", "cost", "description"}},
    };

    @Test
    public void storesUpdatesAndDeletesRowsOfEveryTable() {
        for (Object[] table : TABLES) {
            Uri uri = (Uri) table[0];
            String[] columns = (String[]) table[1];
            String col = columns[0];
            // Both rows start with "1" in every column, so only their ids tell them apart.
            Uri a = resolver.insert(uri, values(columns, "1"));
            Uri b = resolver.insert(uri, values(columns, "1"));

            // An update on a row URI with no selection changes only that row: a becomes "2".
            assertEquals(uri.toString(), 1, resolver.update(a, value(col, "2"), null, null));
            // A row URI combined with a selection must match both; b holds "1", so it becomes "3".
            assertEquals(uri.toString(), 1, resolver.update(b, value(col, "3"), col + "=?", new String[]{"1"}));
            // On the collection URI the selection alone picks the rows; only b holds "3", so b
            // becomes "4" and a keeps "2".
            assertEquals(uri.toString(), 1, resolver.update(uri, value(col, "4"), col + "=?", new String[]{"3"}));
            // Sorted by _id, a comes first with "2" and b second with "4".
            try (Cursor all = resolver.query(uri, new String[]{"_id", col}, null, null, "_id")) {
                assertEquals(uri.toString(), 2, all.getCount());
                all.moveToFirst();
                assertEquals(uri.toString(), ContentUris.parseId(a), all.getLong(0));
                assertEquals(uri.toString(), "2", all.getString(1));
                all.moveToNext();
                assertEquals(uri.toString(), "4", all.getString(1));
            }
            // A query on a row URI returns that single row.
            try (Cursor one = resolver.query(b, new String[]{col}, null, null, null)) {
                assertEquals(uri.toString(), 1, one.getCount());
            }
            // The row URI and the selection both match b, so 1 row is deleted; a is then deleted
            // by its URI alone.
            assertEquals(uri.toString(), 1, resolver.delete(b, col + "=?", new String[]{"4"}));
            assertEquals(uri.toString(), 1, resolver.delete(a, null, null));

            // No selection at all wipes the table and builds it again, so ids start over.
            resolver.insert(uri, values(columns, "1"));
            // The table holds just the one row inserted above, so the count is 1.
            assertEquals(uri.toString(), 1, resolver.delete(uri, null, null));
            // Although earlier inserts used higher ids, the first insert after the rebuild gets id
            // 1.
            assertEquals(uri.toString(), 1, ContentUris.parseId(resolver.insert(uri, values(columns, "1"))));
        }
    }

    @Test
    public void refusesUnknownUrisAndColumns() {
        Uri unknown = Uri.parse("content://com.garranix.ripple.contentprovider/nothing");
        Uri oneObject = ContentUris.withAppendedId(CustomContentProvider.OBJECT_URI, 1);
        ContentValues title = value("title", "t");

        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Inserting is refused on a URI that names one row; only collection URIs take inserts.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(oneObject, title));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, title, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // "title" is not a column of the person table, so the projection is refused even though
        // "unique_id" is valid.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(CustomContentProvider.PERSON_URI, new String[]{"unique_id", "title"}, null, null, null));
    }

    private static ContentValues value(String column, String value) {
        return values(new String[]{column}, value);
    }

    /**
     * Each column gets the same string, including columns such as rating and cost.
     */
    private static ContentValues values(String[] columns, String value) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            values.put(column, value);
        }
        return values;
    }
}
