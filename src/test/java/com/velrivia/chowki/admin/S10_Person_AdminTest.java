/*
 * Robolectric tests of the S10 person list for one seed village, id 301. Online, they cover the
 * mobile-length check, the police mark, the duplicate-mobile warning, search, dialing and
 * deletion. Offline, adds and deletes are kept as pending local rows, and the next online add
 * sends them. Each test opens the list from a reset server by picking station, chowki and village
 * on the admin home; the helpers then drive the add form, read the laid-out rows and confirm
 * dialogs.
 */
package com.velrivia.chowki.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class S10_Person_AdminTest {

    private S10_Person_Admin screen;

    /** Picks station, chowki and village on the admin home and submits. */
    @Before
    public void openForAVillage() {
        AppDriver.freshServer();
        Home_Admin_Activity home = AppDriver.openAdminHome();
        home.policeStationText.performClick();
        AppDriver.tapRow((RecyclerView) home.policeStationDialog.findViewById(R.id.recycler_view), "कोतवाली नगर");
        home.chowkiText.performClick();
        AppDriver.tapRow((RecyclerView) home.chowkiDialog.findViewById(R.id.recycler_view), "चौकी घंटाघर");
        home.villageText.performClick();
        AppDriver.tapRow((RecyclerView) home.villageDialog.findViewById(R.id.recycler_view), "रामपुर");
        home.submitButton.performClick();
        // next waits for the intent the submit started and launches that screen with the same
        // extras.
        screen = (S10_Person_Admin) AppDriver.next(home);
    }

    private Dialog fill(String name, String father, String mobile, boolean police) {
        // The add_user menu item opens the form; the latest dialog is that form, and it is
        // returned so a caller can read a field's error.
        shadowOf(screen).clickMenuItem(R.id.add_user);
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.add_name_ev10)).setText(name);
        ((TextView) form.findViewById(R.id.add_padName_ev10)).setText(father);
        ((TextView) form.findViewById(R.id.add_mobilet_ev10)).setText(mobile);
        ((CheckBox) form.findViewById(R.id.CheckBox)).setChecked(police);
        // okSubmit checks the fields; with a short mobile the form stays open with an error on the
        // mobile field.
        form.findViewById(R.id.okSubmit).performClick();
        return form;
    }

    private List<String> names() {
        // Idling lets adds, deletes and filtering lay out before the rows are read; rows not laid
        // out are not read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            out.add(((TextView) screen.recyclerView.getChildAt(i).findViewById(R.id.s10_name)).getText().toString());
        }
        return out;
    }

    private void clickOnRow(String name, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            View row = screen.recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.s10_name)).getText().toString().equals(name)) {
                // The button is clicked inside the matched row, so the call or delete acts on that
                // person.
                row.findViewById(button).performClick();
                return;
            }
        }
        // Lists the names that were laid out, to show what the row search saw.
        throw new AssertionError(name + " is not in " + names());
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String text) {
        // showedToast matches any toast shown so far, not only the latest, so a later toast cannot
        // hide the expected one.
        if (!AppDriver.await(() -> ShadowToast.showedToast(text))) {
            throw new AssertionError("no toast " + text + "; the last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void addsWithThePoliceMarkWarnsOfADuplicateMobileSearchesDialsAndDeletes() {
        // The seed holds three persons for this village, shown in this order.
        assertEquals(asList("मोहन लाल", "राम प्रसाद", "सीता देवी"), names());

        // A 5-digit mobile is rejected with this error text, which includes the leading space.
        assertEquals(" कृपया 10 अंकों का मोबाइल का नंबर भरें.",
                String.valueOf(((TextView) fill("नया व्यक्ति", "चौकीदार", "98111", true).findViewById(R.id.add_mobilet_ev10)).getError()));
        fill("नया व्यक्ति", "चौकीदार", "9811100499", true);
        assertTrue(AppDriver.await(() -> names().contains("नया व्यक्ति")));
        // An online add is stored with IsSync 0 and isPolice "1" from the ticked box, and also
        // reaches the server.
        assertEquals(asList("1"), AppDriver.localRows("s10person", "isPolice", "person_mobile = '9811100499' and village_id = '301' and IsSync = 0"));
        assertTrue(AppDriver.serverRows("s10_persons", "mobile").contains("9811100499"));

        // 9811100401 already belongs to a seed person, so the online add is expected to warn with
        // the new name instead of adding.
        fill("दूसरा नाम", "", "9811100401", false);
        toast("दूसरा नाम \n यह S10 व्यक्ति पहले से मौजूद है");

        ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("सीता", false);
        assertEquals(asList("सीता देवी"), names());
        clickOnRow("सीता देवी", R.id.s10_Call);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the seed mobile of the matched row.
        assertEquals("tel:9811100402", dial.getDataString());

        ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("", false);
        clickOnRow("मोहन लाल", R.id.s10_delete);
        confirm();
        assertTrue(AppDriver.await(() -> !names().contains("मोहन लाल")));
        // An online delete removes person 403 both on the server and in the local table.
        assertFalse(AppDriver.serverRows("s10_persons", "id").contains("403"));
        assertTrue(AppDriver.localRows("s10person", "id", "id = '403'").isEmpty());
    }

    @Test
    public void offlineAddsKeepThePoliceMarkAndGoUpWithTheSyncBeforeTheNextAdd() {
        // Offline from the start, so the adds and the delete below stay local.
        AppDriver.online(false);
        fill("नया व्यक्ति", "चौकीदार", "9811100499", true);
        // The offline add is stored with IsSync 1, meaning pending, and it keeps the police mark.
        assertEquals(asList("1"), AppDriver.localRows("s10person", "isPolice", "person_mobile = '9811100499' and IsSync = 1"));
        fill("दूसरा नाम", "", "9811100401", false);
        // The offline duplicate is found locally, and this toast names the mobile rather than the
        // person.
        toast("9811100401\nयह व्यक्ति पहले से मौजूद है");
        clickOnRow("राम प्रसाद", R.id.s10_delete);
        confirm();
        // An offline delete only marks the row with IsDeleted and IsSync 1; the list still hides
        // it at once.
        assertEquals(asList("1"), AppDriver.localRows("s10person", "IsDeleted", "id = '401' and IsSync = 1"));
        assertFalse(names().contains("राम प्रसाद"));

        AppDriver.online(true);
        // The first add once online is expected to send the pending rows before itself, so both
        // new mobiles reach the server and the deleted 401 is gone from it.
        fill("तीसरा व्यक्ति", "", "9811100498", false);
        assertTrue(AppDriver.await(() -> names().contains("तीसरा व्यक्ति")));
        List<String> onServer = AppDriver.serverRows("s10_persons", "mobile");
        assertTrue(onServer.containsAll(asList("9811100499", "9811100498")));
        assertFalse(onServer.contains("9811100401"));
        // serverRows keeps row order for every field, so the index of the mobile picks the same
        // row's isPolice.
        assertEquals("1", AppDriver.serverRows("s10_persons", "isPolice").get(onServer.indexOf("9811100499")));
    }
}
