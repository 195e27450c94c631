/*
 * Drives the chowki settings screen of one police station through its add and delete dialogs, then
 * checks toasts, server rows and local database rows. The setup resets the server, picks the
 * station on the admin home and opens the screen, so each test starts there. add and delete replay
 * the clicks each dialog needs, in order. toast waits because the results show up after the clicks
 * return. One test runs online. The other works offline and then goes back online, showing that
 * pending local changes reach the server with the next add.
 */
package com.velrivia.chowki.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class Add_ChowkiTest {

    private Home_Admin_Activity home;
    private Add_Chowki screen;

    /** Picks the police station on the admin home and opens its chowki settings. */
    @Before
    public void openForAStation() {
        // Resetting the server first gives every test the same server rows, so the id lists
        // asserted below hold in each run.
        AppDriver.freshServer();
        home = AppDriver.openAdminHome();
        home.policeStationText.performClick();
        // The station is chosen by the text of its row in the picker, and the settings screen
        // opened next works under that station.
        AppDriver.tapRow((RecyclerView) home.policeStationDialog.findViewById(R.id.recycler_view), "कोतवाली नगर");
        home.findViewById(R.id.chowki_settings).performClick();
        // AppDriver.next returns the activity that home started, here the chowki settings screen.
        screen = (Add_Chowki) AppDriver.next(home);
    }

    /**
     * Enters one or more comma-separated names and then presses two OKs in a row: the form's own,
     * then the one on whichever dialog is newest after that first click.
     */
    private void add(String names) {
        screen.findViewById(R.id.add_chowki).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.add_district_ev)).setText(names);
        form.findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /**
     * Opens the delete picker, taps the named row, confirms with the positive button, then idles
     * the main looper so that work posted by the confirm runs before the test asserts anything.
     */
    private void delete(String name) {
        screen.findViewById(R.id.delete_chowki).performClick();
        AppDriver.tapRow((RecyclerView) screen.chowkiDialog.findViewById(R.id.recycler_view), name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until a toast with exactly this text has been shown. On timeout the error also quotes
     * the last toast, which shows what the screen said instead.
     */
    private static void toast(String text) {
        if (!AppDriver.await(() -> ShadowToast.showedToast(text))) {
            throw new AssertionError("no toast " + text + "; the last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void addsCommaSeparatedNamesNamesTheExistingOnesAndDeletesWithVillagesAndPersons() {
        // One entry holds a new name and an existing one. The expected result is one success toast
        // for the batch and an "already exists" toast naming the duplicate.
        add("चौकी नई, चौकी घंटाघर");
        toast("चौकी/हल्का को सफलतापूर्वक जोड़ा गया");
        assertTrue(ShadowToast.showedToast("चौकी घंटाघर \n यह चौकी/हल्का पहले से मौजूद है"));
        // The new chowki gets server id 1001, after the ids 201 to 203. The local copy under
        // station 101 has IsSync 0, the value the offline test shows for rows that are not
        // pending.
        assertEquals(asList("201", "202", "203", "1001"), AppDriver.serverRows("chowkis", "id"));
        assertEquals(asList("0"), AppDriver.localRows("chowki", "IsSync", "id = '1001' and police_station_id = '101'"));

        // This deletes chowki 201. The lists that follow show which person and village rows are
        // left in the local tables afterwards.
        delete("चौकी घंटाघर");
        toast("चौकी/हल्का सफलतापूर्वक हटा दिया गया है");
        assertEquals(asList("202", "203", "1001"), AppDriver.serverRows("chowkis", "id"));
        assertEquals(asList("404", "405", "406"), AppDriver.localRows("s10person", "id", ""));
        assertEquals(asList("303", "304", "305", "306"), AppDriver.localRows("village", "id", ""));
    }

    @Test
    public void offlineDeleteDropsAPendingChowkiAndMarksASyncedOneForTheNextSync() {
        AppDriver.online(false);
        add("चौकी अस्थायी");
        // When offline, the success toast is prefixed with the chowki's name and a newline.
        toast("चौकी अस्थायी\n चौकी/हल्का को सफलतापूर्वक जोड़ा गया");
        // IsSync 1 marks a row that exists only on the device and still has to be sent.
        assertEquals(asList("1"), AppDriver.localRows("chowki", "IsSync", "chowki_name = 'चौकी अस्थायी'"));
        delete("चौकी अस्थायी");
        // A chowki the server never saw is removed outright when deleted.
        assertTrue(AppDriver.localRows("chowki", "id", "chowki_name = 'चौकी अस्थायी'").isEmpty());
        delete("चौकी रेलवे स्टेशन");
        // A chowki that is already synced, 202, is kept with IsDeleted 1 and IsSync 1 instead, and
        // its village 303 is marked the same way, so the deletion can be sent later.
        assertEquals(asList("1"), AppDriver.localRows("chowki", "IsDeleted", "id = '202' and IsSync = 1"));
        assertEquals(asList("1"), AppDriver.localRows("village", "IsDeleted", "id = '303' and IsSync = 1"));

        AppDriver.online(true);
        add("चौकी नई");
        toast("चौकी/हल्का को सफलतापूर्वक जोड़ा गया");
        // After going back online, the add also sends the pending changes. The server's names then
        // lack both the deleted chowki and the one that was added and deleted offline, and village
        // 303 is gone.
        assertEquals(asList("चौकी घंटाघर", "हल्का 1", "चौकी नई"), AppDriver.serverRows("chowkis", "chowki_name"));
        assertFalse(AppDriver.serverRows("villages", "id").contains("303"));
    }
}
