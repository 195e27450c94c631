/*
 * Tests the location tab of the user home, where a district, police station, chowki and village
 * are picked in turn from dialog pickers. Each pick starts a request behind a wait dialog, and
 * once a village is picked, submit opens the persons screen for it. Setup waits for the
 * preselected district's header and for its wait dialog to close, since every later pick depends
 * on that data.
 */
package com.velrivia.s10.advancesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.user.S10_User_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(S10TestRunner.class)
public class LocationFragmentTest {

    private Home_User_Activity home;

    @Before
    public void signedIn() {
        AppDriver.freshServer();
        home = AppDriver.userHome();
        // The district preselected, and its wait dialog gone once getalldatabydistrict answered.
        assertTrue(AppDriver.await(() -> AppDriver.texts(home).contains("रामनगर में थाना चुने") && !ShadowDialog.getLatestDialog().isShowing()));
    }

    /**
     * Opens the picker behind the button, optionally narrows it by the typed text, taps the row and
     * waits out the wait dialog of the request the pick starts.
     */
    private void pick(int button, String typed, String row) {
        home.findViewById(button).performClick();
        assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.edt_search_text)).setText(typed);
            // After typing, the test waits for the picker to list rows before tapping one.
            AppDriver.await(() -> AppDriver.dialogTexts().size() > 0);
        }
        AppDriver.tapRow((RecyclerView) dialog.findViewById(R.id.recycler_view), row);
        // Tapping a row must close the picker at once; the latest dialog is then the wait dialog
        // of the pick's request, which is awaited until it closes.
        assertFalse(dialog.isShowing());
        assertTrue(AppDriver.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void pickingStationChowkiAndVillageOpensItsS10Persons() {
        // The signed-in user's district comes preselected from getAlldistrict.php; the picker lists all.
        home.findViewById(R.id.onClickDistrict).performClick();
        // Even with a district preselected, the picker lists every district.
        assertTrue(AppDriver.await(() -> AppDriver.dialogTexts().contains("रामनगर") && AppDriver.dialogTexts().contains("शिवपुर")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        pick(R.id.onClickPoliceStation, "kotvali", "कोतवाली नगर");
        // Each pick changes the header to name the choice and ask for the next level down.
        assertTrue(AppDriver.texts(home).contains("कोतवाली नगर में चौकी/हल्का चुने"));
        pick(R.id.onClickChowki, null, "चौकी घंटाघर");
        assertTrue(AppDriver.texts(home).contains("चौकी घंटाघर में ग्राम/मोहल्ला चुने"));
        pick(R.id.onClickVillage, "ram", "रामपुर");
        // Submit becomes enabled only once a village has been picked.
        assertTrue(home.findViewById(R.id.submit_btn).isEnabled());

        home.findViewById(R.id.submit_btn).performClick();
        Activity persons = AppDriver.next(home);
        assertEquals(S10_User_Activity.class, persons.getClass());
        assertEquals("301", persons.getIntent().getStringExtra("VillageID"));
        assertEquals("1", persons.getIntent().getStringExtra("dist_id"));
        assertEquals("रामपुर", persons.getIntent().getStringExtra("VillageName"));
    }

    @Test
    public void aSuccessReplyWithoutItsListStillClosesTheWaitDialog() {
        LocationFragment fragment = (LocationFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LocationFragment).findFirst().get();
        // Inner task classes bound to this fragment, whose callbacks are called directly on the
        // test thread instead of through execute.
        LocationFragment.DistrictTask districts = fragment.new DistrictTask();
        districts.onPreExecute();
        // A success reply that carries no list must still dismiss the dialog that onPreExecute
        // opened.
        districts.onPostExecute("{\"success\":\"true\"}");
        assertFalse(districts.progressDialog.isShowing());

        LocationFragment.DistrictDataTask tables = fragment.new DistrictDataTask();
        tables.onPreExecute();
        tables.onPostExecute("{\"success\":\"true\"}");
        assertFalse(tables.progressDialog.isShowing());
    }

    @Test
    public void submitStaysOffUntilAVillageIsPicked() {
        // A station is picked, but no chowki or village.
        pick(R.id.onClickPoliceStation, null, "थाना सदर");

        assertFalse(home.findViewById(R.id.submit_btn).isEnabled());
        home.findViewById(R.id.submit_btn).performClick();
        // Clicking the disabled button starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
