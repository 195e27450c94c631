/*
 * Checks the soft delete of a village: after one of two villages is marked deleted, the active
 * counts drop for that village and for the person tied to it, and the helper starts reporting
 * unsynced data.
 */
package com.velrivia.s10.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.velrivia.s10.S10TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(S10TestRunner.class)
public class S10DatabaseHelperTest {

    /**
     * Builds a village row whose name is derived from the id, so village("1", "7") gives id 1,
     * name v1 and chowki 7.
     */
    private static ContentValues village(String id, String chowkiId) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("village_name", "v" + id);
        cv.put("chowki_id", chowkiId);
        return cv;
    }

    @Test
    public void softDeleteLeavesRowPendingAndOutOfActiveCount() {
        S10DatabaseHelper db = new S10DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertRow("village", village("1", "7"));
        db.insertRow("village", village("2", "7"));
        ContentValues person = new ContentValues();
        person.put("id", "9");
        person.put("village_id", "1");
        db.insertRow("s10person", person);
        // Plain inserts alone leave nothing unsynced, so the later true can only come from the
        // delete.
        assertFalse(db.hasUnsyncedData());

        db.markVillageDeleted("1");

        assertEquals(1, db.countActiveRows("village"));
        // The person drops out of the count because its village_id points at the deleted village
        // 1.
        assertEquals(0, db.countActiveRows("s10person"));
        assertTrue(db.hasUnsyncedData());
    }
}
