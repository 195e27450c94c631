/*
 * Tests the village name search tab of the user home. Each test signs in against a fresh server,
 * moves the pager to the search tab and keeps that tab's RecyclerView. Villages are added through
 * the server's createVillage.php, and searches, scrolls and refreshes are judged by the adapter's
 * item count, which counts every loaded row and not just the laid-out ones. A failed page load is
 * mimicked by building the fragment's private VillageSearchTask by reflection.
 */
package com.velrivia.s10.advancesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.user.S10_User_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(S10TestRunner.class)
public class AdvanceSearchFragmentTest {

    private Home_User_Activity home;
    private RecyclerView list;

    @Before
    public void signedIn() {
        AppDriver.freshServer();
        home = AppDriver.userHome();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The tab's view exists only after the pager has moved to it, so the list is looked up
        // once it appears.
        AppDriver.await(() -> home.findViewById(R.id.villageRecycleview) != null);
        list = home.findViewById(R.id.villageRecycleview);
    }

    private void search(String name) {
        ((EditText) home.findViewById(R.id.editTextSearch)).setText(name);
        home.findViewById(R.id.clickSearch).performClick();
    }

    private int rows() {
        return list.getAdapter().getItemCount();
    }

    /** Puts villages named "<prefix> 1".."<prefix> n" under chowki 201 through the server's own createVillage.php. */
    private static void addVillages(String prefix, int n) throws Exception {
        StringBuilder names = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            names.append(i > 1 ? "," : "").append('"').append(prefix).append(' ').append(i).append('"');
        }
        // For prefix P and n = 2 the keyarray is ["P 1","P 2"], URL-encoded into a form body
        // together with chowkiid 201.
        byte[] body = ("chowkiid=201&policeid=0&keyarray=" + URLEncoder.encode(names + "]", "UTF-8")).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/createVillage.php").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void nameSearchPagesOnScrollRefreshesAndOpensTheVillage() throws Exception {
        addVillages("नयागाँव", 60);

        // A short search first: the next search must still start from its first page.
        search("पुर");
        assertTrue(AppDriver.await(() -> rows() == 5));
        search("नयागाँव");
        // 60 villages match, but one page holds only 50 of them.
        assertTrue(AppDriver.await(() -> rows() == 50));
        assertTrue(AppDriver.texts(home).contains("नयागाँव 1"));

        // Scrolling to the end brings page 2, once.
        list.scrollToPosition(49);
        // The remaining 10 arrive: 50 + 10 = 60.
        assertTrue(AppDriver.await(() -> rows() == 60));

        // Pulling down ends in the layout's refresh listener (run here directly: Robolectric does
        // not play the spinner's animation): page 1 again.
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefreshLayout);
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
        // A refresh drops back to page one, giving 50 rows.
        assertTrue(AppDriver.await(() -> rows() == 50));

        AppDriver.tapRow(list, "नयागाँव 1");
        Activity persons = AppDriver.next(home);
        assertEquals(S10_User_Activity.class, persons.getClass());
        assertEquals("1001", persons.getIntent().getStringExtra("VillageID"));
        assertEquals("1", persons.getIntent().getStringExtra("dist_id"));
        assertEquals("नयागाँव 1", persons.getIntent().getStringExtra("VillageName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedLoadMoreKeepsTheListAndTheNextScrollBringsTheMissedPage() throws Exception {
        addVillages("नयागाँव", 110);
        search("नयागाँव");
        assertTrue(AppDriver.await(() -> rows() == 50));

        // A load-more as loadMore starts it, whose request fails (nothing listens on port 1).
        AdvanceSearchFragment fragment = (AdvanceSearchFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AdvanceSearchFragment).findFirst().get();
        fragment.page++;
        // VillageSearchTask is a private inner class, so its constructor takes the fragment and
        // has to be opened up by reflection.
        Constructor<?> make = Class.forName(AdvanceSearchFragment.class.getName() + "$VillageSearchTask").getDeclaredConstructor(AdvanceSearchFragment.class);
        make.setAccessible(true);
        AsyncTask<String, ?, ?> failed = ((AsyncTask<String, ?, ?>) make.newInstance(fragment)).execute("https://127.0.0.1:1/api/getSearchviilage.php", "LoadMore");
        assertTrue(AppDriver.await(() -> failed.getStatus() == AsyncTask.Status.FINISHED));
        // Not the earlier page again.
        assertEquals(50, rows());

        // The next scroll asks for page 2 again, not page 3.
        list.scrollToPosition(49);
        // With 110 villages, page two brings the list to 100 rows, while page three would have
        // given 50 + 10 = 60.
        assertTrue(AppDriver.await(() -> rows() == 100));
    }

    @Test
    public void aNameThatMatchesNothingShowsTheServersMessage() {
        search("xyz");

        // The snackbar's text view exists only once a snackbar is showing, so its appearance
        // signals that the reply has come.
        assertTrue(AppDriver.await(() -> home.findViewById(R.id.snackbar_text) != null));
        assertEquals("कोई गाँव/मोहल्ला नहीं मिला", ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        // An empty result hides the list and shows the no-village view in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.noVillageName).getVisibility());
    }
}
