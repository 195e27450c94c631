/*
 * Tests the persons screen for a village. It covers the header with district, station and outpost,
 * search over names and numbers, and the police call that asks before dialing. It also covers the
 * heart that edits the server's favourites, the refresh spinner on failure, and the call button
 * that logs each call on the server and in the local callLog table and warns on a repeat. Rows are
 * found by scrolling the RecyclerView, and server state is read back through StandInServer.
 */
package com.velrivia.s10.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.db.S10DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import stub.server.StandInServer;

@RunWith(S10TestRunner.class)
public class S10UserActivityTest {

    /**
     * Set by openVillage and read by the helpers; a test that reopens the village replaces both.
     */
    private S10_User_Activity screen;
    private RecyclerView list;

    @Before
    public void signedIn() {
        AppDriver.freshServer();
        AppDriver.signInUser();
    }

    /** The screen as LocationFragment's submit opens it for village 301, its three persons loaded. */
    private void openVillage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), S10_User_Activity.class);
        intent.putExtra("VillageID", "301");
        intent.putExtra("dist_id", "1");
        intent.putExtra("VillageName", "रामपुर");
        screen = AppDriver.start(S10_User_Activity.class, intent);
        list = screen.findViewById(R.id.recycler_view);
        // Waiting for exactly 3 items also proves the whole list arrived before any row is
        // touched.
        assertTrue(AppDriver.await(() -> list.getAdapter().getItemCount() == 3));
    }

    /** The list row that shows the name, brought on screen. */
    private View row(String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView lays out only rows near the visible area, so each position is
            // scrolled to and the looper idled before the children are searched; a name that is
            // never found fails the test.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (name.equals(((TextView) row.findViewById(R.id.s10_name)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search of the view tree for the first SearchView, returning null when there is
     * none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, matching a Button by its exact label.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls for the next started activity; if none starts during the await, the result is null and
     * the caller's assertions fail.
     */
    private Intent nextStarted() {
        Intent[] found = new Intent[1];
        AppDriver.await(() -> (found[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The signed-in user's favourites in the server's store. */
    private static JSONArray favourites() {
        // Reads the favourites array stored under the user's mobile from the server's JSON dump,
        // and turns any parse error into a test failure.
        try {
            return new JSONObject(StandInServer.dump()).getJSONObject("favourites").getJSONArray("9000000003");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void personsWithPoliceHeaderSearchPoliceCallAndFavourites() throws Exception {
        openVillage();
        assertTrue(AppDriver.texts(screen).containsAll(Arrays.asList("रामनगर", "कोतवाली नगर / 9454400101", "चौकी घंटाघर", "रामपुर")));

        SearchView search = searchView(screen.getWindow().getDecorView());
        // Filtering follows the query text without a submit: one name and one mobile number each
        // leave a single row, and an empty query brings back all three.
        search.setQuery("सीता", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("9811100403", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("मोहन लाल", ((TextView) row("मोहन लाल").findViewById(R.id.s10_name)).getText().toString());
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());

        // The header call button asks for confirmation before it dials the station number.
        screen.findViewById(R.id.s10_call).performClick();
        assertTrue(AppDriver.dialogTexts().contains("थाना कॉल?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9454400101", dial.getDataString());

        // 401 is a favourite already: one tap removes it, another tap adds 402.
        assertEquals("ADD", row("राम प्रसाद").findViewById(R.id.addToFav).getTag());
        row("राम प्रसाद").findViewById(R.id.addToFav).performClick();
        // Removing and adding go through the server asynchronously, so the test waits on the
        // stored favourites.
        assertTrue(AppDriver.await(() -> favourites().length() == 0));
        row("सीता देवी").findViewById(R.id.addToFav).performClick();
        assertTrue(AppDriver.await(() -> "402".equals(favourites().optString(0))));

        screen.finish();
        // Reopening reloads favourites, so the hearts now show the server's state rather than the
        // earlier taps.
        openVillage();
        assertEquals("REMOVE", row("राम प्रसाद").findViewById(R.id.addToFav).getTag());
        assertEquals("ADD", row("सीता देवी").findViewById(R.id.addToFav).getTag());

        // A second tap on the same heart before the list is drawn again adds 402 back.
        View heart = row("सीता देवी").findViewById(R.id.addToFav);
        heart.performClick();
        // Waits at most 200 × 50 ms, ten seconds, for the removal to reach the server before
        // tapping the same view again.
        for (int i = 0; i < 200 && favourites().length() > 0; i++) {
            Thread.sleep(50);
        }
        heart.performClick();
        assertTrue(AppDriver.await(() -> "402".equals(favourites().optString(0))));

        // A pull-to-refresh that fails with no answer stops its spinner.
        screen.swipeRefresh.setRefreshing(true);
        // Calls the failure handler directly with status 0, no headers and no body, as a timeout
        // would arrive.
        new S10PersonsResponseHandler(screen).onFailure(0, null, (byte[]) null, new SocketTimeoutException());
        assertFalse(screen.swipeRefresh.isRefreshing());
    }

    @Test
    public void callingAPersonLogsTheCallWarnsOnTheSecondAndDials() throws Exception {
        // A call logged three days ago no longer warns.
        Calendar threeDaysAgo = Calendar.getInstance();
        // Stores an old call in the same dd/MM/yyyy form the screen writes, so the entry differs
        // from a fresh one only by its age.
        threeDaysAgo.add(Calendar.DATE, -3);
        ContentValues old = new ContentValues();
        old.put("id", "401");
        old.put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(threeDaysAgo.getTime()));
        old.put("mobileNo", "9811100401");
        new S10DatabaseHelper(RuntimeEnvironment.getApplication()).insertRow("callLog", old);
        openVillage();

        row("राम प्रसाद").findViewById(R.id.s10_call).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9811100401", dial.getDataString());
        // The first server log records the caller's mobile, the dialed number, the village and the
        // person's id.
        JSONObject log = new JSONArray(StandInServer.callLogs()).getJSONObject(0);
        assertEquals("9000000003", log.getString("logged_in_num"));
        assertEquals("9811100401", log.getString("mobile"));
        assertEquals("301", log.getString("village_id"));
        assertEquals("401", log.getString("s10_id"));
        // Only one row remains for 401 and it carries today's date, so the three-day-old entry did
        // not survive the new call.
        try (Cursor local = new S10DatabaseHelper(screen).getReadableDatabase().rawQuery("select id, date, mobileNo from callLog", null)) {
            assertEquals(1, local.getCount());
            local.moveToFirst();
            assertEquals("401", local.getString(0));
            assertEquals(S10_User_Activity.todayDate(), local.getString(1));
            assertEquals("9811100401", local.getString(2));
        }

        // A second call on the same day shows a warning and logs nothing until OK is pressed; then
        // it dials and a second server log appears.
        row("राम प्रसाद").findViewById(R.id.s10_call).performClick();
        assertTrue(AppDriver.dialogTexts().contains("आप इस व्यक्ति को पहले ही कॉल कर चुके हैं!"));
        assertEquals(1, new JSONArray(StandInServer.callLogs()).length());
        // The OK button is found by its label in the dialog's view tree.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
        dial = nextStarted();
        assertEquals("tel:9811100401", dial.getDataString());
        assertEquals(2, new JSONArray(StandInServer.callLogs()).length());
    }
}
