/*
 * Opens the admin dashboard from the drawer and checks the district's counts against their
 * targets. It then checks how a new village target typed in the edit dialog is validated, that the
 * update reaches both the server and the preferences, and that the edit control is hidden offline.
 */
package com.velrivia.s10.dashboard;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.velrivia.chowki.admin.Home_Admin_Activity;
import com.velrivia.s10.AppDriver;
import com.velrivia.s10.R;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(S10TestRunner.class)
public class DashBoardActivityTest {

    private Home_Admin_Activity home;

    @Before
    public void adminHome() {
        AppDriver.freshServer();
        home = AppDriver.openAdminHome();
    }

    private DashBoardActivity open() {
        ((NavigationView) home.findViewById(R.id.nav_dashboard)).getMenu().performIdentifierAction(R.id.dassbord_id, 0);
        return (DashBoardActivity) AppDriver.next(home);
    }

    private static String text(DashBoardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the target into the edit dialog and applies it; the dialog's field, for its error. */
    private static TextView target(DashBoardActivity screen, String count) {
        screen.findViewById(R.id.editVillageShow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.etVilage1);
        field.setText(count);
        dialog.findViewById(R.id.btn_apply).performClick();
        return field;
    }

    @Test
    public void countsTheDistrictAgainstTheTargetsAndChangesTheTarget() {
        DashBoardActivity screen = open();
        // 6 of 25 villages is 24.0%. The S10 target shown is 250, ten times the village target, so
        // 6 of 250 gives 2.4%.
        assertEquals(asList("रामनगर", "6 / 25", "24.0%", "6 / 250", "2.4%", "2", "3"),
                asList(text(screen, R.id.display_district_name), text(screen, R.id.VillageShow), text(screen, R.id.showPerVillage),
                        text(screen, R.id.showCountS10), text(screen, R.id.showPerS10), text(screen, R.id.showCountThana),
                        text(screen, R.id.showCountChowki)));

        // Both 0 and 3001 fall outside the accepted range, and each leaves an error on the field.
        assertEquals("गांव/महोला संख्या 0 से ज्यादा होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!", String.valueOf(target(screen, "0").getError()));
        assertEquals("गांव/महोला संख्या 3000 से कम होनी चाहिए कृपया फिरसे गांव/महोला संख्या भरे!", String.valueOf(target(screen, "3001").getError()));
        // 25 is already the target, so it is refused as well.
        assertEquals("ये गांव/महोला की संख्या पहले से ही दर्ज हे!", String.valueOf(target(screen, "25").getError()));

        target(screen, "30");
        assertTrue(AppDriver.await(() -> "गांव/महोला की संख्या सफलता पूर्वक अपडेट कर दि यी हे".equals(ShadowToast.getTextOfLatestToast())));
        // With a target of 30 the figures follow: 6 / 30 = 20.0%, and with the S10 target now 300,
        // 6 / 300 = 2.0%.
        assertEquals(asList("6 / 30", "20.0%", "6 / 300", "2.0%"), asList(text(screen, R.id.VillageShow), text(screen, R.id.showPerVillage),
                text(screen, R.id.showCountS10), text(screen, R.id.showPerS10)));
        // The new target is saved both on the server and in the app's preferences.
        assertEquals("30", AppDriver.serverRows("districts", "projected_villages").get(0));
        assertEquals("30", PrefsHelper.getInstance(screen).getString("projected_villages"));
    }

    @Test
    public void offlineTheTargetCannotBeChanged() {
        AppDriver.online(false);
        assertEquals(View.GONE, open().findViewById(R.id.editVillageShow).getVisibility());
    }
}
