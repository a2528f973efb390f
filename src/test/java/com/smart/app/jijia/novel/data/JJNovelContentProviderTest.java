/*
 * Drives the provider only through the application's ContentResolver, using a content URI for the
 * jj_recommend_novel table. NovelItem objects become rows through
 * RecommendNovelTable.toContentValues and turn back into items through fromCursor. The first test
 * runs insert, bulkInsert, query, update and delete in that order, and each step relies on the
 * rows the earlier ones left. The second expects every operation on any other path to throw
 * IllegalArgumentException.
 */
package com.smart.app.jijia.novel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.smart.app.jijia.novel.model.NovelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the recommend cache provider, as the manifest registers it under its authority. */
@RunWith(RobolectricTestRunner.class)
public class JJNovelContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri table = Uri.parse("content://com.smart.app.jijia.new.JJFreeNovel.jjNovelProvider/jj_recommend_novel");

    private static ContentValues row(String name, int type) {
        NovelItem item = new NovelItem();
        item.setName(name);
        item.setType(type);
        return RecommendNovelTable.toContentValues(item);
    }

    private int count(int type) {
        // An item's type is stored in the "position" column, so counting by type queries position
        // = type; try-with-resources closes the cursor.
        try (Cursor c = resolver.query(table, null, "position = ?", new String[]{String.valueOf(type)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRowsOfOneType() {
        Uri inserted = resolver.insert(table, row("a", 1));
        // ContentUris.parseId returns -1 when the URI has no id segment, so this checks that a row
        // id came back from the insert.
        assertNotEquals(-1, ContentUris.parseId(inserted));
        // bulkInsert returns the number of rows added: two rows of type 2, which leaves counts of
        // 1 for type 1 and 2 for type 2.
        assertEquals(2, resolver.bulkInsert(table, new ContentValues[]{row("b", 2), row("c", 2)}));
        assertEquals(1, count(1));
        assertEquals(2, count(2));

        ContentValues rename = new ContentValues();
        rename.put("book_name", "b2");
        // Only the row named "b" matches, so exactly one row changes; the query then shows that
        // the renamed row kept its type of 2.
        assertEquals(1, resolver.update(table, rename, "book_name = ?", new String[]{"b"}));
        try (Cursor c = resolver.query(table, null, "book_name = ?", new String[]{"b2"}, null)) {
            c.moveToFirst();
            assertEquals(2, RecommendNovelTable.fromCursor(c).getType());
        }

        // Deleting position 2 removes both "b2" and "c" and leaves the type-1 row "a".
        assertEquals(2, resolver.delete(table, "position = ?", new String[]{"2"}));
        assertEquals(0, count(2));
        assertEquals(1, count(1));
    }

    @Test
    public void refusesOtherPaths() {
        Uri other = Uri.parse("content://com.smart.app.jijia.new.JJFreeNovel.jjNovelProvider/other");
        // Each of the four operations is checked on its own, because a provider can match the path
        // in one method and not in another.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, row("x", 1)));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, row("x", 1), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
    }
}
