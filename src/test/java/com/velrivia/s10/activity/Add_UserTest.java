/*
 * Drives the admin's user list screen, Add_User, against a fresh server, opening it from the admin
 * home's drawer and waiting out its first load before any row is read. The helpers act as a user
 * would, through the options menu, the add form and a row's delete button with its confirmation,
 * and they read back the laid-out rows. The server and local adduser tables are checked through
 * AppDriver, and a failed page load is mimicked by building the screen's private UserListTask by
 * reflection.
 */
package com.velrivia.s10.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class Add_UserTest {

    private Home_Admin_Activity home;

    @Before
    public void adminHome() {
        AppDriver.freshServer();
        home = AppDriver.openAdminHome();
    }

    /** Add_User as the drawer item opens it, once its list came. */
    private Add_User open() {
        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.AddUser, 0);
        Add_User screen = (Add_User) AppDriver.next(home);
        // The first load is over once the task field is cleared and the progress bar is hidden;
        // rows read earlier would come from an empty list.
        AppDriver.await(() -> screen.userListTask == null && screen.progressBar.getVisibility() != View.VISIBLE);
        return screen;
    }

    private static List<String> shown(Add_User screen) {
        // Idling the main looper lets queued adapter changes and layout reach the RecyclerView.
        // Only laid-out children are read, so for a long list this is the top of it and not every
        // item.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            out.add(((TextView) screen.recyclerView.getChildAt(i).findViewById(R.id.s10_name)).getText().toString());
        }
        return out;
    }

    private static Dialog add(Add_User screen, String... mobiles) {
        shadowOf(screen).clickMenuItem(R.id.add_user);
        Dialog form = ShadowDialog.getLatestDialog();
        // Mobiles fill the form's three fields in order, and a fourth would run past this array.
        // The form is returned so a caller can read an error left on a field.
        int[] fields = {R.id.etMobile1, R.id.etMobile2, R.id.etMobile3};
        for (int i = 0; i < mobiles.length; i++) {
            ((TextView) form.findViewById(fields[i])).setText(mobiles[i]);
        }
        form.findViewById(R.id.btn_apply).performClick();
        return form;
    }

    private static void delete(Add_User screen, String mobile) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            View row = screen.recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.s10_name)).getText().toString().equals(mobile)) {
                // The delete button opens an alert whose positive button confirms it, and the idle
                // that follows lets the removal reach the list.
                row.findViewById(R.id.s10_delete).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Only laid-out rows are searched, so a number further down a long list counts as absent.
        throw new AssertionError(mobile + " is not in " + shown(screen));
    }

    @Test
    public void addsUpToThreeNamesTheExistingOnesSearchesAndDeletes() {
        Add_User screen = open();
        assertEquals(asList("9000000003", "9000000004"), shown(screen));

        // Five digits are refused with an error on the first field.
        assertEquals("कृपया 10 अंकों का मोबाइल का नंबर भरें ",
                String.valueOf(((TextView) add(screen, "90000").findViewById(R.id.etMobile1)).getError()));
        // Two new numbers and one that is already present: the duplicate is named in a toast, and
        // the check below shows the other two still get added.
        add(screen, "9000000010", "9000000011", "9000000003");
        assertTrue(AppDriver.await(() -> ShadowToast.showedToast("9000000003\nयह संख्या पहले से मौजूद है")));
        // Queued behind the list loads that the reply started, so the search below comes after the last of them.
        AsyncTask<Void, Void, Void> behindLoads = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        // execute runs AsyncTasks one at a time in the order they were submitted, so when the
        // empty task reaches FINISHED every list load queued before it has ended too.
        assertTrue(AppDriver.await(() -> behindLoads.getStatus() == AsyncTask.Status.FINISHED
                && shown(screen).equals(asList("9000000003", "9000000004", "9000000010", "9000000011"))));
        assertTrue(AppDriver.serverRows("accounts", "mobile").containsAll(asList("9000000010", "9000000011")));
        // The local adduser table holds the same four numbers, in list order.
        assertEquals(asList("9000000003", "9000000004", "9000000010", "9000000011"), AppDriver.localRows("adduser", "userMobileNo", ""));

        ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("11", false);
        // The query filters as it is typed, without a submit, and matches part of a number;
        // clearing it brings the full list back.
        assertEquals(asList("9000000011"), shown(screen));
        ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("", false);

        delete(screen, "9000000004");
        assertTrue(AppDriver.await(() -> !shown(screen).contains("9000000004") && shown(screen).size() == 3));
        assertFalse(AppDriver.serverRows("accounts", "mobile").contains("9000000004"));
    }

    /** Users of district 1 put on the server before the screen opens (9000000100 on). */
    private static void usersOnServer(int count) throws Exception {
        // With a count of 2 the array is [{"mobile":"9000000100"},{"mobile":"9000000101"}], sent
        // URL-encoded as jsonarray together with distid 1.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"mobile\":\"").append(9000000100L + i).append("\"}");
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/api/createuser.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("distid=1&jsonarray=" + URLEncoder.encode(json + "]", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static void pullToRefresh(Add_User screen) throws Exception {
        // The refresh listener is read from the layout's private mListener field and called
        // directly, in place of a pull gesture.
        java.lang.reflect.Field listener = screen.swipeRefresh.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(screen.swipeRefresh)).onRefresh();
    }

    @Test
    public void pagesRefreshesAndKeepsTheListForOfflineWhereChangesWaitForTheNextSync() throws Exception {
        // 55 users on the server plus the district's two, 9000000003 and 9000000004, make 57 rows,
        // of which the first page shows 50.
        usersOnServer(55);
        Add_User screen = open();
        assertEquals(50, screen.userAdapter.getItemCount());
        screen.recyclerView.scrollToPosition(49);
        // Scrolling to the last loaded row fetches the rest: 50 + 7 = 57.
        assertTrue(AppDriver.await(() -> screen.userAdapter.getItemCount() == 57));
        pullToRefresh(screen);
        // A refresh starts again from page one, giving 50 rows with 9000000003 first.
        assertTrue(AppDriver.await(() -> screen.userAdapter.getItemCount() == 50 && screen.users.get(0).getMobile().equals("9000000003")));

        AppDriver.online(false);
        // Opened again offline, the screen shows all 57 rows kept from the online loads rather
        // than a single page.
        Add_User offline = open();
        assertEquals(57, offline.userAdapter.getItemCount());
        assertEquals(asList("9000000003", "9000000004", "9000000100"), shown(offline).subList(0, 3));
        add(offline, "9000000020");
        // A number added offline is stored with IsSync 1 and waits for the next sync.
        assertEquals(asList("1"), AppDriver.localRows("adduser", "IsSync", "userMobileNo = '9000000020'"));
        delete(offline, "9000000020");
        // A row that never reached the server is dropped outright when it is deleted.
        assertTrue(AppDriver.localRows("adduser", "IsSync", "userMobileNo = '9000000020'").isEmpty());
        delete(offline, "9000000004");
        // A row that is already on the server is only marked IsDeleted and keeps IsSync 1, so that
        // the next sync can remove it from the server.
        assertEquals(asList("1"), AppDriver.localRows("adduser", "IsDeleted", "userMobileNo = '9000000004' and IsSync = 1"));
        add(offline, "9000000021");
        // The marked row is hidden at once, and the new number takes its place in number order.
        assertEquals(asList("9000000003", "9000000021", "9000000100"), shown(offline).subList(0, 3));

        AppDriver.online(true);
        // Back online, a refresh leaves 9000000021 on the server and 9000000004 gone from it, and
        // afterwards the added row carries IsSync 0.
        pullToRefresh(offline);
        assertTrue(AppDriver.await(() -> AppDriver.serverRows("accounts", "mobile").contains("9000000021")));
        assertFalse(AppDriver.serverRows("accounts", "mobile").contains("9000000004"));
        assertTrue(AppDriver.await(() -> offline.users.size() == 50 && offline.users.stream().noneMatch(u -> u.getMobile().equals("9000000004"))));
        assertEquals(asList("0"), AppDriver.localRows("adduser", "IsSync", "userMobileNo = '9000000021'"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedLoadMoreIsAskedForAgainOnTheNextScroll() throws Exception {
        usersOnServer(110);
        Add_User screen = open();
        assertEquals(50, screen.userAdapter.getItemCount());

        // A load-more as loadMoreUsers starts it, whose request fails (nothing listens on port 1).
        screen.page += 1;
        // UserListTask is a private inner class, so its constructor takes the Add_User instance it
        // belongs to and has to be made accessible first.
        Constructor<?> make = Class.forName(Add_User.class.getName() + "$UserListTask").getDeclaredConstructor(Add_User.class);
        make.setAccessible(true);
        AsyncTask<String, ?, ?> failed = ((AsyncTask<String, ?, ?>) make.newInstance(screen)).execute("https://127.0.0.1:1/api/readUser.php", "LoadMore");
        assertTrue(AppDriver.await(() -> failed.getStatus() == AsyncTask.Status.FINISHED));
        assertEquals(50, screen.userAdapter.getItemCount());

        // Page 2, not page 3.
        screen.recyclerView.scrollToPosition(49);
        // 110 users on the server plus the district's two make 112: page two brings the list to
        // 100 rows, while a request for page three would have given 50 + 12 = 62.
        assertTrue(AppDriver.await(() -> screen.userAdapter.getItemCount() == 100));
    }
}
