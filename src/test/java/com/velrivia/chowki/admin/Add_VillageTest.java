/*
 * Exercises the village settings screen, opened from the admin home, adding and deleting villages
 * under a chosen chowki or directly under a police station. Each test first picks a station, and
 * optionally a chowki, on the home screen, because the settings screen works under whatever was
 * picked there. villagesShown reopens the home pickers to read the village list a user would see,
 * before and after a data sync. The offline test checks three things: local-only rows vanish when
 * deleted, synced rows get an IsDeleted mark, and all of it reaches the server with the next
 * online add.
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

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class Add_VillageTest {

    private Home_Admin_Activity home;
    private Add_Village screen;

    @Before
    public void adminHome() {
        // Only the server is reset here; the admin home opens straight away in every test.
        AppDriver.freshServer();
        home = AppDriver.openAdminHome();
    }

    /**
     * Taps the row whose visible text matches name in the picker dialog's list.
     */
    private void pick(Dialog picker, String name) {
        AppDriver.tapRow((RecyclerView) picker.findViewById(R.id.recycler_view), name);
    }

    /**
     * Call this only after the station, and the chowki if any, have been picked on home;
     * AppDriver.next returns the settings activity that home started.
     */
    private void openSettings() {
        home.findViewById(R.id.village_settings).performClick();
        screen = (Add_Village) AppDriver.next(home);
    }

    /**
     * Makes the same two OK presses as on the chowki screen: the form's OK, then the OK of the
     * dialog that appears after it.
     */
    private void add(String names) {
        screen.findViewById(R.id.add_village).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.add_district_ev)).setText(names);
        form.findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    /**
     * Confirms the deletion and then idles the main looper, so that work posted by the confirm has
     * run before the assertions.
     */
    private void delete(String name) {
        screen.findViewById(R.id.delete_village).performClick();
        pick(screen.villageDialog, name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String text) {
        if (!AppDriver.await(() -> ShadowToast.showedToast(text))) {
            throw new AssertionError("no toast " + text + "; the last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The village picker's rows for the station and chowki picked on the admin home. */
    private List<String> villagesShown(String station, String chowki) {
        home.policeStationText.performClick();
        pick(home.policeStationDialog, station);
        home.chowkiText.performClick();
        pick(home.chowkiDialog, chowki);
        home.villageText.performClick();
        // Idling lets the village dialog fill its list before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = AppDriver.dialogTexts();
        // Dismissing the picker keeps it from being the latest dialog when the next step looks one
        // up.
        home.villageDialog.dismiss();
        return shown;
    }

    @Test
    public void addsUnderAChowkiShowsThereBeforeAndAfterASyncAndDeletes() {
        home.policeStationText.performClick();
        pick(home.policeStationDialog, "कोतवाली नगर");
        home.chowkiText.performClick();
        pick(home.chowkiDialog, "चौकी घंटाघर");
        openSettings();
        // The names are one new village and one existing village. The test expects a single
        // success toast plus an "already exists" toast for the existing name.
        add("गाँव नया, रामपुर");
        toast("गाँव/मोहल्ला को सफलतापूर्वक जोड़ा गया");
        assertTrue(ShadowToast.showedToast("रामपुर \n यह ग्राम/मोहल्ला पहले से मौजूद है"));
        // Index 7 of the server's village rows is the added village, stored under chowki 201, the
        // chowki picked above.
        assertEquals("201", AppDriver.serverRows("villages", "chowki_id").get(7));
        screen.finish();
        // The settings screen is closed and home.onResume() is called so that the home screen
        // refreshes before its village picker is searched.
        home.onResume();
        home.villageText.performClick();
        ((TextView) home.villageDialog.findViewById(R.id.edt_search_text)).setText("नया");
        shadowOf(Looper.getMainLooper()).idle();
        // Searching for the word shows only the new village, followed by its chowki label and
        // chowki name, between the dialog title, the search text and the two buttons.
        assertEquals(asList("गाँव/मोहल्ला चुनें", "नया", "गाँव नया", "चौकी/हल्का", "चौकी घंटाघर", "रद्द करें", "ठीक है"), AppDriver.dialogTexts());
        home.villageDialog.dismiss();
        assertEquals(asList("गाँव/मोहल्ला चुनें", "गाँव नया", "चौकी/हल्का", "चौकी घंटाघर"),
                villagesShown("कोतवाली नगर", "चौकी घंटाघर").subList(0, 4));

        shadowOf(home).clickMenuItem(R.id.onDataSync);
        // Clearing earlier toasts ensures that the toast awaited next comes from this sync and not
        // from the add.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("नया ऐड सिंक कर दिया गया हे");
        // After the sync the picker shows the same first rows, so syncing neither duplicates nor
        // drops the new village.
        assertEquals(asList("गाँव/मोहल्ला चुनें", "गाँव नया", "चौकी/हल्का", "चौकी घंटाघर"),
                villagesShown("कोतवाली नगर", "चौकी घंटाघर").subList(0, 4));

        openSettings();
        // Deleting village 302 while online removes it from the server and from the local table at
        // once.
        delete("सुल्तानपुर");
        toast("गाँव/मोहल्ला सफलतापूर्वक हटा दिया गया है|");
        assertFalse(AppDriver.serverRows("villages", "id").contains("302"));
        assertTrue(AppDriver.localRows("village", "id", "id = '302'").isEmpty());
    }

    @Test
    public void offlineUnderAStationTheChangesGoUpWithTheSyncBeforeTheNextAdd() {
        home.policeStationText.performClick();
        // Only a station is picked here, so the added villages are stored with chowki_id 0 under
        // station 102.
        pick(home.policeStationDialog, "थाना सदर");
        openSettings();
        // The device goes offline after the settings screen is open, so the adds and deletes that
        // follow stay on the device.
        AppDriver.online(false);
        add("गाँव दूसरा");
        toast("गाँव दूसरा\nगाँव/मोहल्ला को सफलतापूर्वक जोड़ा गया");
        assertEquals(asList("गाँव दूसरा"), AppDriver.localRows("village", "village_name", "chowki_id = '0' and police_station_id = '102' and IsSync = 1"));
        delete("गाँव दूसरा");
        assertTrue(AppDriver.localRows("village", "id", "village_name = 'गाँव दूसरा'").isEmpty());
        // Village 306 was already synced, so it is kept and marked IsDeleted 1 and IsSync 1
        // instead of being removed.
        delete("हरिपुर");
        assertEquals(asList("1"), AppDriver.localRows("village", "IsDeleted", "id = '306' and IsSync = 1"));

        AppDriver.online(true);
        add("गाँव तीसरा");
        toast("गाँव/मोहल्ला को सफलतापूर्वक जोड़ा गया");
        // The online add first sends the pending changes, so 306 and the village added and deleted
        // offline are missing from the server. The new village takes id 1001 and is stored locally
        // with IsSync 0.
        assertEquals(asList("301", "302", "303", "304", "305", "307", "1001"), AppDriver.serverRows("villages", "id"));
        assertEquals(asList("0"), AppDriver.localRows("village", "IsSync", "village_name = 'गाँव तीसरा' and chowki_id = '0' and police_station_id = '102'"));
    }
}
