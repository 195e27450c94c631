/*
 * Robolectric tests of the admin home screen. They cover the cascading station, chowki and village
 * pickers with their search; the screen each settings button or submit starts, with the picked ids
 * as extras; and the drawer's navigation. They also check that rows added offline are sent both
 * from the sync menu and when the home reopens, and that the update prompt's neutral choice keeps
 * it away. Every test starts from a reset server and a home whose first sync has already finished,
 * so the seed ids such as 101, 202 and 303 are fixed values that the assertions can compare.
 */
package com.velrivia.chowki.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.activity.AboutUs;
import com.velrivia.s10.activity.Add_User;
import com.velrivia.s10.activity.Circular_Activity;
import com.velrivia.s10.activity.S10_User_guide;
import com.velrivia.s10.activity.Support_Screen;
import com.velrivia.s10.advancesearch.AdvanceSearchFragment;
import com.velrivia.s10.dashboard.DashBoardActivity;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class Home_Admin_ActivityTest {

    /**
     * The admin home opened in adminHome; started and addOffline click on it and read the intents
     * queued on its shadow.
     */
    private Home_Admin_Activity home;

    @Before
    public void adminHome() {
        // The reset comes first, so each test sees only seed rows. openAdminHome returns only
        // after the sync toast, so the local tables are filled by then.
        AppDriver.freshServer();
        home = AppDriver.openAdminHome();
    }

    /** The names the picker lists after the search text is typed into it. */
    private static List<String> search(Dialog picker, String text) {
        ((TextView) picker.findViewById(R.id.edt_search_text)).setText(text);
        // Idling runs the filter's posted list update before the rows are read. Only laid-out
        // children are read, so rows below the dialog's edge would not be counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void pick(Dialog picker, String name) {
        // tapRow sends real touch events instead of performClick, because it is the touch events
        // that reach the list's item touch listeners.
        AppDriver.tapRow((RecyclerView) picker.findViewById(R.id.recycler_view), name);
    }

    private Intent started(int row) {
        home.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // the intent its own click started. If the click started nothing it returns null, and the
        // caller's getComponent then throws.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void picksStationChowkiAndVillageWithSearchAndOpensTheirScreens() {
        // Station settings opens AddPoliceStation before any station is picked.
        assertEquals(AddPoliceStation.class.getName(), started(R.id.police_station_settings).getComponent().getClassName());

        home.policeStationText.performClick();
        // The Latin query is expected to find the station whose name is in Hindi. The empty query
        // then brings back both seed stations in list order.
        assertEquals(asList("थाना सदर"), search(home.policeStationDialog, "sadar"));
        assertEquals(asList("कोतवाली नगर", "थाना सदर"), search(home.policeStationDialog, ""));
        pick(home.policeStationDialog, "कोतवाली नगर");
        // Once a station is picked, chowki settings carries that station's id 101 and its name.
        Intent chowkis = started(R.id.chowki_settings);
        assertEquals(asList(Add_Chowki.class.getName(), "101", "कोतवाली नगर"), asList(chowkis.getComponent().getClassName(),
                chowkis.getStringExtra("PoliceStationId"), chowkis.getStringExtra("PoliceStationName")));
        // With no chowki picked yet, village settings passes only the station's id and name.
        Intent stationVillages = started(R.id.village_settings);
        assertEquals(asList("101", "कोतवाली नगर"), asList(stationVillages.getStringExtra("PoliceStationId"), stationVillages.getStringExtra("PoliceStationName")));

        home.chowkiText.performClick();
        assertEquals(asList("चौकी रेलवे स्टेशन"), search(home.chowkiDialog, "रेलवे"));
        pick(home.chowkiDialog, "चौकी रेलवे स्टेशन");
        // After a chowki is picked, village settings opens Add_Village with ChowkiId 202 instead
        // of the station extras.
        Intent villages = started(R.id.village_settings);
        assertEquals(asList(Add_Village.class.getName(), "202", "चौकी रेलवे स्टेशन"), asList(villages.getComponent().getClassName(),
                villages.getStringExtra("ChowkiId"), villages.getStringExtra("ChowkiName")));

        home.villageText.performClick();
        assertEquals(asList("कृष्णा नगर"), search(home.villageDialog, "krishna"));
        pick(home.villageDialog, "कृष्णा नगर");
        // Submit needs all three picks; it passes the village's id 303 and name under the keys
        // VillageID and VillageName.
        Intent persons = started(R.id.submit_btn);
        assertEquals(asList(S10_Person_Admin.class.getName(), "303", "कृष्णा नगर"), asList(persons.getComponent().getClassName(),
                persons.getStringExtra("VillageID"), persons.getStringExtra("VillageName")));
    }

    @Test
    public void theDrawerItemsOpenTheirScreens() {
        // Each item must start exactly one activity, because each loop round takes one intent off
        // the queue; the order here must match the expected list below.
        int[] items = {R.id.dassbord_id, R.id.AddUser, R.id.circuler, R.id.how_To_S10_use, R.id.s10Suppport, R.id.action_change_pin, R.id.action_about_us};
        List<String> opened = new ArrayList<>();
        for (int item : items) {
            ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(item, 0);
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(asList(DashBoardActivity.class.getName(), Add_User.class.getName(), Circular_Activity.class.getName(),
                S10_User_guide.class.getName(), Support_Screen.class.getName(), ChangePinActivity.class.getName(), AboutUs.class.getName()), opened);
    }

    /** Adds villages offline under the picked station's chowki, the way Add_Village keeps them for the next sync. */
    private void addOffline(String... names) {
        // The click uses the current picks, so a chowki must already be picked or the screen gets
        // station extras instead.
        home.findViewById(R.id.village_settings).performClick();
        Add_Village screen = (Add_Village) AppDriver.next(home);
        // Going offline only after the screen is open lets its first load reach the server;
        // villages added from here on stay local and pending.
        AppDriver.online(false);
        for (String name : names) {
            screen.findViewById(R.id.add_village).performClick();
            Dialog form = ShadowDialog.getLatestDialog();
            ((TextView) form.findViewById(R.id.add_district_ev)).setText(name);
            form.findViewById(R.id.ok).performClick();
            // The second ok belongs to the dialog that follows the form's ok.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        }
        // Finishing before going back online leaves the pending rows to whatever sync the caller
        // triggers next.
        screen.finish();
        AppDriver.online(true);
    }

    /**
     * Waits because the toast appears only after the background request returns. It compares only
     * the latest toast, so callers reset ShadowToast before the action.
     */
    private static boolean toast(String text) {
        return AppDriver.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void syncSendsPendingRowsFromTheMenuAndOnOpeningAndTheUserSideThenFindsThePlaces() {
        // After the first sync the local tables hold the seed: two stations, six villages and two
        // users.
        assertEquals(asList("101", "102"), AppDriver.localRows("policestation", "id", ""));
        assertEquals(asList("301", "302", "303", "304", "305", "306"), AppDriver.localRows("village", "id", ""));
        assertEquals(asList("9000000003", "9000000004"), AppDriver.localRows("adduser", "userMobileNo", ""));

        home.policeStationText.performClick();
        pick(home.policeStationDialog, "थाना सदर");
        home.chowkiText.performClick();
        // The chowki picked here has id 203, which the where clause below checks.
        pick(home.chowkiDialog, "हल्का 1");
        addOffline("गाँव पहला");
        shadowOf(home).clickMenuItem(R.id.onDataSync);
        // Reset after the menu click, so the sync toast left by openAdminHome cannot satisfy
        // toast() at once.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toast("नया ऐड सिंक कर दिया गया हे"));
        // IsSync 0 marks a row as sent; offline rows carry 1 until a sync, as the check after the
        // reopen shows.
        assertEquals(asList("0"), AppDriver.localRows("village", "IsSync", "village_name = 'गाँव पहला' and chowki_id = '203'"));

        addOffline("गाँव दूसरा");
        ShadowToast.reset();
        // A second home started without the dataSync extra is still expected to send the pending
        // village when it opens.
        Home_Admin_Activity again = AppDriver.start(Home_Admin_Activity.class, new Intent(home, Home_Admin_Activity.class));
        assertTrue(toast("नया ऐड सिंक कर दिया गया हे"));
        assertTrue(AppDriver.localRows("village", "id", "IsSync = 1").isEmpty());
        assertTrue(AppDriver.serverRows("villages", "village_name").containsAll(asList("गाँव पहला", "गाँव दूसरा")));

        // A user of the district signs in (as UserLogin leaves the keys) and searches the villages.
        PrefsHelper prefs = PrefsHelper.getInstance(again);
        prefs.storeBoolean("admin", false);
        prefs.storeBoolean("isUserlogin", true);
        prefs.setString("usertype", "user");
        prefs.setString("adminmobile", "9000000003");
        // The dataSync extra is set as at sign-in. If no AdvanceSearchFragment is attached, search
        // stays null and the lookup below throws.
        Home_User_Activity user = AppDriver.start(Home_User_Activity.class, new Intent(again, Home_User_Activity.class).putExtra("dataSync", "true"));
        AdvanceSearchFragment search = null;
        for (Fragment f : user.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdvanceSearchFragment) search = (AdvanceSearchFragment) f;
        }
        ((TextView) search.getView().findViewById(R.id.editTextSearch)).setText("गाँव");
        search.getView().findViewById(R.id.clickSearch).performClick();
        // The search answers asynchronously, so texts is polled until both synced villages show
        // anywhere on the user's window.
        assertTrue(AppDriver.await(() -> AppDriver.texts(user).containsAll(asList("गाँव पहला", "गाँव दूसरा"))));
    }

    @After
    public void storeVersion() {
        // Cleared after every test, so a store version set by one test does not reach the next.
        System.clearProperty("standin.storeVersion");
    }

    @Test
    public void updatePromptStaysAwayAfterDontShowAgain() {
        // With this property set, the update prompt is expected to show within 20 s.
        System.setProperty("standin.storeVersion", "1.1");

        AlertDialog prompt = AppDriver.updatePrompt(Home_Admin_Activity.class, 20_000);
        assertNotNull(prompt);
        assertEquals("बाद में!", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("फिर से मत दिखाओ!", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The neutral button stores DialogShow as true; idling lets the click's handling finish
        // before the preference is read.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getBoolean("DialogShow"));

        // The second opening waits only 3 s and expects no prompt, because of the stored flag.
        assertNull(AppDriver.updatePrompt(Home_Admin_Activity.class, 3_000));
    }
}
