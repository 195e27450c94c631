/*
 * Runs the AddPoliceStation screen under Robolectric: it opens the screen from the admin home and
 * drives it through AppDriver. add fills the form dialog and confirms two dialogs; delete picks a
 * station by name and confirms the alert. Assertions check the toast, the server rows and the
 * local rows. In the local rows, IsSync and IsDeleted show which changes are still waiting to go
 * up. Every expected id and name rests on the data that freshServer sets up.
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
public class AddPoliceStationTest {

    private AddPoliceStation screen;

    @Before
    public void openFromAdminHome() {
        AppDriver.freshServer();
        Home_Admin_Activity home = AppDriver.openAdminHome();
        home.findViewById(R.id.police_station_settings).performClick();
        // AppDriver.next returns the screen that the tap on home started; the cast fails if it is
        // some other activity.
        screen = (AddPoliceStation) AppDriver.next(home);
    }

    private void add(String name, String number) {
        screen.findViewById(R.id.add_police_station).performClick();
        // The form is the latest dialog directly after the add button is clicked.
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.add_district_ev)).setText(name);
        ((TextView) form.findViewById(R.id.add_district_number)).setText(number);
        form.findViewById(R.id.ok).performClick();
        // Adding takes two OK taps: one on the form, and one on the dialog that opens after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    private void delete(String name) {
        screen.findViewById(R.id.delete_police_station).performClick();
        // The row is chosen by its visible name in the screen's stationListDialog.
        AppDriver.tapRow((RecyclerView) screen.stationListDialog.findViewById(R.id.recycler_view), name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work posted by the delete before the assertions read
        // any rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toast(String text) {
        // The check waits through AppDriver.await, since the toast can appear after the click
        // returns.
        return AppDriver.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addsWithNameAndNumberWarnsOfADuplicateAndDeletesWithEverythingBelow() {
        add("थाना कैंट", "9454400199");
        assertTrue(toast("थाना  को सफलतापूर्वक जोड़ा गया!"));
        assertTrue(AppDriver.serverRows("police_stations", "police_station_number").contains("9454400199"));
        // IsSync "0" marks a row the server already has; the offline test shows "1" for a row
        // still waiting.
        assertEquals(asList("0"), AppDriver.localRows("policestation", "IsSync", "police_station_name = 'थाना कैंट'"));

        add("थाना सदर", "");
        // The duplicate check ignores an empty number and matches on the name alone.
        assertTrue(toast("थाना सदर यह थाना पहले से मौजूद है"));

        delete("कोतवाली नगर");
        assertTrue(toast("थाना सफलतापूर्वक हटा दिया गया है"));
        assertFalse(AppDriver.serverRows("police_stations", "id").contains("101"));
        // Deleting a station also takes its chowkis and the people and villages below them, on the
        // server and locally. The remaining ids are those not under station 101.
        assertEquals(asList("203"), AppDriver.serverRows("chowkis", "id"));
        assertEquals(asList("406"), AppDriver.localRows("s10person", "id", ""));
        assertEquals(asList("305", "306"), AppDriver.localRows("village", "id", ""));
        assertEquals(asList("203"), AppDriver.localRows("chowki", "id", ""));
    }

    @Test
    public void offlineChangesWaitAndGoUpWithTheSyncThatRunsBeforeTheNextAdd() {
        AppDriver.online(false);
        add("थाना कैंट", "");
        assertTrue(toast("थाना  को सफलतापूर्वक जोड़ा गया!"));
        assertEquals(asList("1"), AppDriver.localRows("policestation", "IsSync", "police_station_name = 'थाना कैंट'"));
        // The duplicate check also works offline, against the local row added just before.
        add("थाना कैंट", "");
        assertTrue(toast("थाना कैंट यह थाना पहले से मौजूद है"));
        add("थाना अस्थायी", "");
        delete("थाना अस्थायी");
        // A station added and deleted while offline leaves no local row at all.
        assertTrue(AppDriver.localRows("policestation", "id", "police_station_name = 'थाना अस्थायी'").isEmpty());
        delete("थाना सदर");
        // A station that is already synced is only flagged IsDeleted, together with both of its
        // villages, until the next sync.
        assertEquals(asList("1"), AppDriver.localRows("policestation", "IsDeleted", "id = '102'"));
        assertEquals(asList("1", "1"), AppDriver.localRows("village", "IsDeleted", "police_station_id = '102'"));

        AppDriver.online(true);
        // Back online, this add first sends the waiting changes up. The server list then has थाना
        // कैंट, does not have थाना सदर, and never saw थाना अस्थायी.
        add("थाना लाइन", "9454400177");
        assertTrue(toast("थाना  को सफलतापूर्वक जोड़ा गया!"));
        assertEquals(asList("कोतवाली नगर", "थाना शिवपुर", "थाना कैंट", "थाना लाइन"),
                AppDriver.serverRows("police_stations", "police_station_name"));
        assertEquals(asList("0"), AppDriver.localRows("policestation", "IsSync", "police_station_name = 'थाना लाइन'"));
        // The offline row is now marked as synced, like the one just added.
        assertEquals(asList("0"), AppDriver.localRows("policestation", "IsSync", "police_station_name = 'थाना कैंट'"));
    }
}
