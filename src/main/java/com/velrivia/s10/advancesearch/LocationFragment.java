/*
 * Lets the user narrow a location in four cascading steps (district, police station, chowki,
 * village), each picked from a searchable list dialog, then opens S10_User_Activity with the
 * chosen village and district. Four AsyncTasks call server endpoints with a Basic Authorization
 * header. Their JSON results are parsed into shared lists that back the dialog adapters, and each
 * dialog's click handler reads the same list field when tapped. The district list loads first.
 * Picking a district fetches police stations, chowkis and villages together; picking a police
 * station refetches chowkis and villages; picking a chowki refetches villages. Every selection and
 * reset is reported to the host through SelectionListener, and only a village selection enables
 * the submit button.
 */
package com.velrivia.s10.advancesearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.AreaSpinnerAdapter;
import com.velrivia.s10.adapter.ChowkiAdapter;
import com.velrivia.s10.adapter.DistrictAdapter;
import com.velrivia.s10.adapter.DistrictSpinnerAdapter;
import com.velrivia.s10.base.AppConstants;
import com.velrivia.s10.base.BaseActivity;
import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.model.DistrictModel;
import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.net.ApiConfig;
import com.velrivia.s10.net.ProgressMultipartEntity;
import com.velrivia.s10.user.Home_User_Activity;
import com.velrivia.s10.user.S10_User_Activity;
import com.velrivia.s10.utils.DrawableHelper;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.RecyclerTouchListener;
import com.velrivia.s10.utils.UiHelper;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the four picker buttons and the submit button itself, so bindViews registers
 * this fragment as their shared OnClickListener.
 */
public class LocationFragment extends Fragment implements View.OnClickListener {
    Context context;
    /**
     * Each dialog is created once in onViewCreated and reused; onClick only shows it, so its
     * adapter and touch listener must already be attached.
     */
    Dialog districtDialog, policeStationDialog, chowkiDialog, villageDialog;
    AppCompatButton districtButton, policeStationButton, chowkiButton, villageButton, submitButton;
    /**
     * Adapters are built over the list fields below, and the parse methods hand them the new list
     * whenever a field is replaced.
     */
    DistrictSpinnerAdapter policeStationAdapter;
    ChowkiAdapter chowkiAdapter;
    AreaSpinnerAdapter villageAdapter;
    DistrictAdapter districtAdapter;
    /**
     * These lists are read by position inside the dialog click handlers, so they must stay in the
     * same order as the adapter that draws them.
     */
    ArrayList<DistrictModel> districts;
    ArrayList<PoliceStationModel> policeStations;
    ArrayList<ChowkiModel> chowkis;
    ArrayList<VillageModel> villages;
    LinearLayout mainLayout;
    /**
     * districtId starts from preferences and changes on each district pick; villageId and
     * villageName are set only by a village pick, and submit needs all three to be non-null.
     */
    String districtId, villageId, villageName;
    /**
     * Set from the host context in onAttach, so it is null until the fragment is attached;
     * resetSelection and resetButtons check for that.
     */
    private SelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.user_normal_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement SelectionListener, otherwise this cast throws ClassCastException
        // as soon as the fragment attaches.
        listener = (SelectionListener) this.context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: views must be bound and lists created before the dialogs build
        // adapters over them, and reload runs last so the district fetch finds districtAdapter in
        // place.
        try {
            mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
            // Remembered district id; restoreDistrictSelection matches it against the list once
            // DistrictTask has filled it.
            districtId = PrefsHelper.getInstance(context).getString("admindistrictid");
            bindViews(view);
            initLists();
            // Resets buttons, clears the (still empty) lists and notifies the listener; it runs
            // before any data exists.
            resetSelection();
            showDistrictDialog();
            showPoliceStationDialog();
            showChowkiDialog();
            showVillageDialog();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on each pick in any of the four dialogs and on each reset, with this fragment as
     * argument so the host can read its current state.
     */
    public interface SelectionListener {
        void onSelectionChanged(LocationFragment fragment);
    }

    /**
     * Must run before the dialog builders, because each adapter wraps one of these list objects.
     */
    private void initLists() {
        districts = new ArrayList<>();
        policeStations = new ArrayList<>();
        chowkis = new ArrayList<>();
        villages = new ArrayList<>();
    }

    // Selects the district stored in preferences once the district list is loaded
    private void restoreDistrictSelection() {
        // Only the first district whose id matches is applied; the break stops the loop after it,
        // and no match leaves the buttons unchanged.
        for (int i = 0; i < districts.size(); i++) {
            DistrictModel districtModel = districts.get(i);
            // Both sides are turned into strings, so an int id of 12 matches a stored "12".
            if (String.valueOf(districtModel.getId()).contentEquals(String.valueOf(districtId))) {
                UiHelper.styleTextView(context, districtButton, districtModel.getName(), AppConstants.saffronColor);
                UiHelper.styleTextView(context, policeStationButton, districtModel.getName() + " में थाना चुने ", AppConstants.greenColor);
                UiHelper.styleTextView(context, chowkiButton, districtModel.getName() + " में चौकी/हल्का चुने", AppConstants.saffronColor);
                UiHelper.styleTextView(context, villageButton, districtModel.getName() + " में ग्राम/मोहल्ला चुने ", AppConstants.greenColor);
                // Lower levels are not chosen yet, so submit stays disabled and dimmed until a
                // village is picked.
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                Home_User_Activity.reloadVisible = true;
                districtId = String.valueOf(districtModel.getId());
                // With no network the lower tables are not requested and BaseActivity shows its
                // settings dialog instead.
                if (((BaseActivity) context).isNetworkConnected()) {
                    districtId = String.valueOf(districtModel.getId());
                    loadDistrictData(districtModel.getId());
                } else {
                    ((BaseActivity) context).showInternetSettingsDialog();
                }
                break;
            }
        }
    }

    // ── District Dialog ──
    private void showDistrictDialog() {
        // The dialog object is reused if it exists, but its content view, adapter and listeners
        // are set again on each call.
        try {
            if (districtDialog == null)
                districtDialog = new Dialog(context, R.style.DialogTheme);
            if (districtDialog.getWindow() != null)
                districtDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            // Android requires window features to be requested before setContentView adds content,
            // so these two calls cannot be swapped.
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.district_dialog_recycler_view);
            districtDialog.setCancelable(true);
            // Back press can close the dialog, but a tap outside it cannot.
            districtDialog.setCanceledOnTouchOutside(false);
            AppCompatTextView tvTitle = (AppCompatTextView) districtDialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setText(" जिला चुनें ");
            RecyclerView recyclerView = (RecyclerView) districtDialog.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter wraps the districts list itself, so DistrictTask filling that list plus
            // notifyDataSetChanged is enough to refresh it.
            districtAdapter = new DistrictAdapter(context, districts);
            recyclerView.setAdapter(districtAdapter);
            setupSearchToggle(districtDialog);
            AppCompatEditText etSearch = (AppCompatEditText) districtDialog.findViewById(R.id.edt_search_text);
            etSearch.setText("");
            AppCompatImageView clearText = (AppCompatImageView) districtDialog.findViewById(R.id.iv_clear_text);
            clearText.setOnClickListener(v -> etSearch.setText(""));
            // Typing in the search box is handed to SearchFilterWatcher along with the clear icon.
            etSearch.addTextChangedListener(new SearchFilterWatcher(this, clearText));
            // The tapped position is used as an index into districts, so the adapter must show the
            // list in the same order it is stored.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
                DistrictModel districtModel = districts.get(position);
                UiHelper.styleTextView(context, districtButton, districtModel.getName(), AppConstants.saffronColor);
                UiHelper.styleTextView(context, policeStationButton, districtModel.getName() + " में थाना चुने ", AppConstants.greenColor);
                UiHelper.styleTextView(context, chowkiButton, districtModel.getName() + " में चौकी/हल्का चुने", AppConstants.saffronColor);
                UiHelper.styleTextView(context, villageButton, districtModel.getName() + " में ग्राम/मोहल्ला चुने ", AppConstants.greenColor);
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                Home_User_Activity.reloadVisible = true;
                // districtId is updated before onSelectionChanged, so the listener already sees
                // the new district through this fragment.
                districtId = String.valueOf(districtModel.getId());
                listener.onSelectionChanged(this);
                districtButton.setEnabled(true);
                policeStationButton.setEnabled(true);
                chowkiButton.setEnabled(true);
                villageButton.setEnabled(true);
                // Replaces the police station, chowki and village lists for the new district via
                // DistrictDataTask.
                loadDistrictTables(districtId);
                // Empties the search box through the clear icon's own listener, so the next
                // opening starts with empty search text.
                clearText.performClick();
                if (districtDialog != null && districtDialog.isShowing()) districtDialog.dismiss();
            }));
            Button btnCancel = (AppCompatButton) districtDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            // Cancel also clears the search text before dismissing, the same way a selection does.
            btnCancel.setOnClickListener(v -> {
                etSearch.setText("");
                if (districtDialog != null && districtDialog.isShowing()) districtDialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Police Station Dialog ──
    private void showPoliceStationDialog() {
        try {
            if (policeStationDialog == null)
                policeStationDialog = new Dialog(context, R.style.DialogTheme);
            if (policeStationDialog.getWindow() != null)
                policeStationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            policeStationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            policeStationDialog.setContentView(R.layout.district_dialog_recycler_view);
            policeStationDialog.setCancelable(true);
            policeStationDialog.setCanceledOnTouchOutside(false);
            AppCompatTextView tvTitle = (AppCompatTextView) policeStationDialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setText(" थाना चुनें ");
            RecyclerView recyclerView = (RecyclerView) policeStationDialog.findViewById(R.id.recycler_view);
            // Built over policeStations; parsePoliceStations later swaps in a new list via
            // replaceItems.
            policeStationAdapter = new DistrictSpinnerAdapter(context, policeStations);
            setupSearchToggle(policeStationDialog);
            AppCompatEditText etSearch = (AppCompatEditText) policeStationDialog.findViewById(R.id.edt_search_text);
            etSearch.setText("");
            AppCompatImageView clearText = (AppCompatImageView) policeStationDialog.findViewById(R.id.iv_clear_text);
            clearText.setOnClickListener(v -> etSearch.setText(""));
            // Search text here goes to SecondaryFilterWatcher, not the watcher used by the
            // district dialog.
            etSearch.addTextChangedListener(new SecondaryFilterWatcher(this, clearText));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(policeStationAdapter);
            // policeStations is read when the row is tapped, so the handler picks up whatever list
            // parsePoliceStations last stored in the field.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
                PoliceStationModel model = policeStations.get(position);
                UiHelper.styleTextView(context, policeStationButton, model.getPoliceStationName(), getResources().getColor(R.color.green));
                UiHelper.styleTextView(context, chowkiButton, model.getPoliceStationName() + " में चौकी/हल्का चुने", getResources().getColor(R.color.colorPrimary));
                UiHelper.styleTextView(context, villageButton, model.getPoliceStationName() + " में ग्राम/मोहल्ला चुने ", getResources().getColor(R.color.green));
                // districtId is not changed here; only the labels of this button and the two lower
                // ones change.
                Home_User_Activity.reloadVisible = true;
                listener.onSelectionChanged(this);
                policeStationButton.setEnabled(true);
                districtButton.setEnabled(true);
                chowkiButton.setEnabled(true);
                villageButton.setEnabled(true);
                clearText.performClick();
                if (policeStationDialog != null && policeStationDialog.isShowing()) policeStationDialog.dismiss();
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                // Refetches chowkis and villages for this station; the station's getId value is
                // what gets posted.
                loadChowkis(model);
            }));
            Button btnCancel = (AppCompatButton) policeStationDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> {
                etSearch.setText("");
                if (policeStationDialog != null && policeStationDialog.isShowing()) policeStationDialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Chowki Dialog ──
    private void showChowkiDialog() {
        try {
            if (chowkiDialog == null)
                chowkiDialog = new Dialog(context, R.style.DialogTheme);
            if (chowkiDialog.getWindow() != null)
                chowkiDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            chowkiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chowkiDialog.setContentView(R.layout.district_dialog_recycler_view);
            chowkiDialog.setCancelable(true);
            chowkiDialog.setCanceledOnTouchOutside(false);
            AppCompatTextView tvTitle = (AppCompatTextView) chowkiDialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setText(" चौकी/हल्का चुने ");
            RecyclerView recyclerView = (RecyclerView) chowkiDialog.findViewById(R.id.recycler_view);
            AppCompatEditText etSearch = (AppCompatEditText) chowkiDialog.findViewById(R.id.edt_search_text);
            etSearch.setText("");
            AppCompatImageView clearText = (AppCompatImageView) chowkiDialog.findViewById(R.id.iv_clear_text);
            // Wraps the chowkis list; parseChowkis replaces the field and passes the new list to
            // this adapter.
            chowkiAdapter = new ChowkiAdapter(context, chowkis);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(chowkiAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
                ChowkiModel chowkiModel = chowkis.get(position);
                UiHelper.styleTextView(context, chowkiButton, chowkiModel.getChowkiName(), AppConstants.saffronColor);
                UiHelper.styleTextView(context, villageButton, chowkiModel.getChowkiName() + " में ग्राम/मोहल्ला चुने ", AppConstants.greenColor);
                Home_User_Activity.reloadVisible = true;
                listener.onSelectionChanged(this);
                policeStationButton.setEnabled(true);
                districtButton.setEnabled(true);
                chowkiButton.setEnabled(true);
                villageButton.setEnabled(true);
                clearText.performClick();
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                if (chowkiDialog != null && chowkiDialog.isShowing()) chowkiDialog.dismiss();
                // The police station id is sent as the fixed string "0" here, so villages are
                // requested by chowki id alone with a zero station id.
                onChowkiSelected(chowkiModel.getChowkiId(), "0");
            }));
            setupSearchToggle(chowkiDialog);
            clearText.setOnClickListener(v -> etSearch.setText(""));
            etSearch.addTextChangedListener(new SearchTextWatcher(this, clearText));
            Button btnCancel = (AppCompatButton) chowkiDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> {
                etSearch.setText("");
                if (chowkiDialog != null && chowkiDialog.isShowing()) chowkiDialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Village Dialog ──
    private void showVillageDialog() {
        try {
            if (villageDialog == null)
                villageDialog = new Dialog(context, R.style.DialogTheme);
            if (villageDialog.getWindow() != null)
                villageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationUp;
            villageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            villageDialog.setContentView(R.layout.district_dialog_recycler_view);
            villageDialog.setCancelable(true);
            villageDialog.setCanceledOnTouchOutside(false);
            AppCompatTextView tvTitle = (AppCompatTextView) villageDialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setText(" गाँव/मोहल्ला चुने ");
            RecyclerView recyclerView = (RecyclerView) villageDialog.findViewById(R.id.recycler_view);
            AppCompatEditText etSearch = (AppCompatEditText) villageDialog.findViewById(R.id.edt_search_text);
            etSearch.setText("");
            AppCompatImageView clearText = (AppCompatImageView) villageDialog.findViewById(R.id.iv_clear_text);
            // Wraps the villages list, which VillageTask, ChowkiTask and DistrictDataTask can each
            // replace.
            villageAdapter = new AreaSpinnerAdapter(context, villages);
            recyclerView.setAdapter(villageAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Last step of the cascade: it stores the chosen village and is the only handler that
            // turns submit back on.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, (view, position) -> {
                VillageModel villageModel = villages.get(position);
                Home_User_Activity.reloadVisible = true;
                listener.onSelectionChanged(this);
                // The name is trimmed for the button label, while villageName below keeps the
                // untrimmed value that is sent on submit.
                UiHelper.styleTextView(context, villageButton, villageModel.getVillageName().trim(), AppConstants.greenColor);
                policeStationButton.setEnabled(true);
                districtButton.setEnabled(true);
                chowkiButton.setEnabled(true);
                villageButton.setEnabled(true);
                // Full opacity and enabled together mark submit as ready; every other selection
                // path dims it to 0.5 and disables it.
                submitButton.setAlpha(1);
                submitButton.setEnabled(true);
                villageId = villageModel.getVillageId();
                villageName = villageModel.getVillageName();
                clearText.performClick();
                if (villageDialog != null && villageDialog.isShowing()) villageDialog.dismiss();
            }));
            setupSearchToggle(villageDialog);
            clearText.setOnClickListener(v -> etSearch.setText(""));
            etSearch.addTextChangedListener(new FilterTextWatcher(this, clearText));
            Button btnCancel = (AppCompatButton) villageDialog.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> {
                etSearch.setText("");
                if (villageDialog != null && villageDialog.isShowing()) villageDialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the dialog's search icon show or hide its search bar; the icon flips between search and
     * clear images to match.
     */
    private void setupSearchToggle(Dialog dialog) {
        try {
            LinearLayout linearLayoutSearch = (LinearLayout) dialog.findViewById(R.id.searchLayout);
            AppCompatImageView searchIconImageView = (AppCompatImageView) dialog.findViewById(R.id.clickShowSearch);
            searchIconImageView.setOnClickListener(view -> {
                // Fading to alpha 0 and back is animated, and the end listeners decide the final
                // visibility once the animation finishes.
                if (linearLayoutSearch.getVisibility() == View.VISIBLE) {
                    linearLayoutSearch.animate().alpha(0.0F).setListener(new HideOnAnimationEndListener(this, linearLayoutSearch));
                    searchIconImageView.setImageResource(R.drawable.ic_search_white);
                } else {
                    linearLayoutSearch.animate().alpha(1.0F).setListener(new ShowOnAnimationEnd(this, linearLayoutSearch));
                    searchIconImageView.setImageResource(R.drawable.ic_clear_white);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry used after a chowki is picked; with no network it shows a retry dialog instead
     * of fetching villages.
     */
    public void onChowkiSelected(String chowkiId, String police_id) {
        try {
            if (isNetworkAvailable()) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("chowki_id", chowkiId);
                requestParams.put("police_station_id", police_id);
                // The request itself is made by VillageTask, which builds its own multipart body
                // from these two ids.
                fetchVillages(chowkiId, police_id);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.ic_up_police);
                builder.setTitle("इंटरनेट कनेक्शन!");
                builder.setMessage(styleText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                // Retry calls this method again, so the network is checked once more and another
                // dialog appears if it is still down.
                builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                    dialog.dismiss();
                    onChowkiSelected(chowkiId, police_id);
                });
                Dialog dialog = builder.create();
                // The dialog cannot be dismissed by back or outside tap; its only button is the
                // retry.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the whole string with colorPrimary and makes it bold; used for dialog messages in
     * this fragment.
     */
    public SpannableString styleText(String text) {
        SpannableString spannableString = new SpannableString(text);
        // Spans cover index 0 to the full length, and SPAN_EXCLUSIVE_EXCLUSIVE means text added
        // later at either edge would not take the style.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Looks up the four picker buttons and the submit button, and routes their clicks to onClick.
     */
    public void bindViews(View view) {
        try {
            districtButton = (AppCompatButton) view.findViewById(R.id.onClickDistrict);
            policeStationButton = (AppCompatButton) view.findViewById(R.id.onClickPoliceStation);
            chowkiButton = (AppCompatButton) view.findViewById(R.id.onClickChowki);
            villageButton = (AppCompatButton) view.findViewById(R.id.onClickVillage);
            districtButton.setOnClickListener(this);
            policeStationButton.setOnClickListener(this);
            chowkiButton.setOnClickListener(this);
            villageButton.setOnClickListener(this);
            // Each picker button gets the same dropdown arrow on its right side through
            // DrawableHelper.
            DrawableHelper.getInstance().setButtonRightIcon(context, districtButton, R.drawable.dropdown_icon);
            DrawableHelper.getInstance().setButtonRightIcon(context, policeStationButton, R.drawable.dropdown_icon);
            DrawableHelper.getInstance().setButtonRightIcon(context, chowkiButton, R.drawable.dropdown_icon);
            DrawableHelper.getInstance().setButtonRightIcon(context, villageButton, R.drawable.dropdown_icon);
            submitButton = (AppCompatButton) view.findViewById(R.id.submit_btn);
            submitButton.setOnClickListener(this);
            // Submit starts disabled and half transparent, so it cannot be pressed before a
            // village is chosen.
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public hook that restarts the flow from the district list.
     */
    public void reload() {
        loadInitialData();
    }

    /**
     * True for any text that parses as a JSON object or array; null and empty strings give false
     * without trying to parse.
     */
    public boolean isValidJson(String json) {
        try {
            if (json == null || json.contentEquals("")) {
                return false;
            }
            // The object is built only to test the parse and is then thrown away.
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            try {
                // Reached when object parsing fails, for example "[1,2]", which fails as an object
                // and then passes as an array.
                new JSONArray(json);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }

    /**
     * Returns every button to its prompt text, empties all four lists, reports the change and
     * disables submit; null checks let it run before views or lists exist.
     */
    public void resetSelection() {
        try {
            if (districtButton != null) {
                districtButton.setText(" जिला चुनें ");
                districtButton.setEnabled(true);
            }
            if (policeStationButton != null) {
                policeStationButton.setText(" थाना चुनें ");
                policeStationButton.setEnabled(true);
            }
            if (chowkiButton != null) {
                chowkiButton.setText(" चौकी/हल्का चुने ");
                chowkiButton.setEnabled(true);
            }
            if (villageButton != null) {
                villageButton.setText(" गाँव/मोहल्ला चुने ");
                villageButton.setEnabled(true);
            }
            // Static flag on Home_User_Activity: false after a reset, true after any selection.
            Home_User_Activity.reloadVisible = false;
            // Lists are cleared in place, so the adapters that wrap these same objects see empty
            // data on their next redraw.
            if (districts != null)
                districts.clear();
            if (policeStations != null)
                policeStations.clear();
            if (chowkis != null)
                chowkis.clear();
            if (villages != null)
                villages.clear();
            // listener is null before onAttach, so the notification is skipped then.
            if (listener != null)
                listener.onSelectionChanged(this);
            if (submitButton != null) {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long, centred, bold white message on a dark background; nothing is shown if the main
     * layout was not found.
     */
    public void showSnackbar(String message) {
        if (mainLayout != null) {
            Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.blackshow));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            // setTextAlignment exists only from API 17, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            snackbar.show();
        }
    }

    /**
     * True only when an active network exists and reports both connected and available; a missing
     * ConnectivityManager gives false.
     */
    protected boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, hence the null
            // check first.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * Starts the district fetch, or shows a retry dialog when offline; reload and a district click
     * with an empty list both land here.
     */
    public void loadInitialData() {
        if (isNetworkAvailable()) {
            // execute returns at once, so resetSelection below runs before the response arrives
            // and its clearing cannot wipe the districts DistrictTask adds later.
            fetchDistricts();
            resetSelection();
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.ic_up_police);
                builder.setTitle("इंटरनेट कनेक्शन!");
                builder.setMessage(styleText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                    dialog.dismiss();
                    // Retry reruns this method, so the network is checked again on each press.
                    loadInitialData();
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like resetSelection but leaves the district button and all four lists untouched; it only
     * resets the three lower labels, the flag and submit.
     */
    public void resetButtons() {
        if (policeStationButton != null) {
            policeStationButton.setText(" थाना चुनें ");
            policeStationButton.setEnabled(true);
        }
        if (chowkiButton != null) {
            chowkiButton.setText(" चौकी/हल्का चुने ");
            chowkiButton.setEnabled(true);
        }
        if (villageButton != null) {
            villageButton.setText(" गाँव/मोहल्ला चुने ");
            villageButton.setEnabled(true);
        }
        Home_User_Activity.reloadVisible = false;
        if (listener != null)
            listener.onSelectionChanged(this);
        if (submitButton != null) {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View view) {
        // Picker buttons open their dialog only if it exists, is not already showing and has
        // items; otherwise a snackbar explains that nothing is available.
        switch (view.getId()) {
            case R.id.onClickDistrict:
                if (districtDialog != null && !districtDialog.isShowing()) {
                    // An empty district list triggers a fresh load instead of showing an empty
                    // dialog.
                    if (districts != null && districts.size() > 0) {
                        districtDialog.show();

                    } else {
                        loadInitialData();

                    }

                } else {
                    // Reached when the dialog is null or already showing.
                    showSnackbar("कोई जिला उपलब्ध नहीं है ");

                }
                break;


            // Lower levels never fetch on click; their lists are filled only by the selection
            // above them.
            case R.id.onClickPoliceStation:
                if (policeStationDialog != null && !policeStationDialog.isShowing()) {
                    if (policeStations != null && policeStations.size() > 0) {
                        policeStationDialog.show();
                    } else {

                        showSnackbar("कोई थाना उपलब्ध नहीं है ");


                    }
                } else {
                    showSnackbar("कोई थाना उपलब्ध नहीं है ");

                }
                break;


            case R.id.onClickChowki:
                if (chowkiDialog != null && !chowkiDialog.isShowing()) {
                    if (chowkis != null && chowkis.size() > 0) {
                        chowkiDialog.show();
                    } else {
                        showSnackbar("कोई चौकी/हल्का उपलब्ध नहीं है ");

                    }
                } else {
                    showSnackbar("कोई चौकी/हल्का उपलब्ध नहीं है ");

                }
                break;


            case R.id.onClickVillage:
                if (villageDialog != null && !villageDialog.isShowing()) {
                    if (villages != null && villages.size() > 0) {
                        villageDialog.show();
                    } else {
                        showSnackbar("कोई ग्राम/मोहल्ला उपलब्ध नहीं है ");

                    }
                } else {
                    showSnackbar("कोई ग्राम/मोहल्ला उपलब्ध नहीं है ");

                }
                break;


            case R.id.submit_btn:
                // villageId and villageName are set only by a village pick, so this guard keeps
                // submit silent until one has been made.
                if (districtId != null && villageId != null && villageName != null) {
                    // The chosen village id, district id and village name are passed as VillageID,
                    // dist_id and VillageName extras.
                    Intent intent = new Intent(context, S10_User_Activity.class);
                    intent.putExtra("VillageID", villageId);
                    intent.putExtra("dist_id", districtId);
                    intent.putExtra("VillageName", villageName);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    // AsyncTasks
    @SuppressLint("StaticFieldLeak")
    public class DistrictTask extends AsyncTask<String, Integer, String> {
        /**
         * Kept as a field so the finally block can close the stream whether reading succeeds or
         * throws.
         */
        InputStream inputStream = null;
        public ProgressDialog progressDialog;
        long totalSize = 0;

        /**
         * Sends a GET to params[0] with a Basic Authorization header built from ApiConfig's
         * signature, and returns the response body as text whatever the HTTP status.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(params[0]);
                final String signature = ApiConfig.getInstance().getSignature();
                httpGet.setHeader("Authorization", "Basic " + signature);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                totalSize = httpEntity.getContentLength();
                inputStream = httpEntity.getContent();


                // Decodes the body as UTF-8 and reads it line by line through a reader with a
                // buffer size of 8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")), 8);
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    // End of stream returns the joined text; the finally block still closes the
                    // stream after this return.
                    if (line == null)
                        return builder.toString();
                    builder.append(line);
                    // A newline is added after each line, so a two-line body "a","b" comes back as
                    // "a\nb\n".
                    builder.append("\n");
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException from the request or the read yields null, which onPostExecute
                // treats as a failure.
                return null;
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Builds a spinner dialog that cannot be cancelled, so the screen is blocked until
         * onPostExecute hides it.
         */
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                progressDialog = new ProgressDialog(context, R.style.MyAlertDialogStyle);
                progressDialog.setIcon(R.drawable.ic_up_police);
                progressDialog.setMessage(styleText(" कृपया प्रतीक्षा करें..... "));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread; every failure path hides the progress dialog and shows the same
         * retry toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    if (isValidJson(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        // The success field is read as a string and must equal "true" exactly.
                        if (jsonObject.getString("success").contentEquals("true")) {
                            // A new district list means old lower-level data no longer applies, so
                            // all four lists are emptied before refilling.
                            if (districts != null && districts.size() > 0) {
                                districts.clear();
                            }
                            policeStations.clear();
                            chowkis.clear();
                            villages.clear();
                            JSONArray districtArray = jsonObject.getJSONArray("districts");
                            if (districtArray.length() > 0) {
                                for (int i = 0; i < districtArray.length(); i++) {
                                    JSONObject districtObj = districtArray.getJSONObject(i);
                                    // This local districtId shadows the fragment field, which
                                    // stays at the remembered preference value for
                                    // restoreDistrictSelection below.
                                    String districtId = districtObj.getString("id");
                                    String name = districtObj.getString("district_name");
                                    DistrictModel district = new DistrictModel();
                                    // The server sends ids as strings; each is parsed to int for
                                    // DistrictModel.
                                    district.setId(Integer.parseInt(districtId));
                                    district.setName(name);
                                    districts.add(district);
                                }
                                if (districtAdapter != null && districts.size() > 0) {
                                    // districts is the same list the adapter was built with;
                                    // replaceItems and notifyDataSetChanged make the dialog show
                                    // the new rows.
                                    districtAdapter.replaceItems(districts);
                                    districtAdapter.notifyDataSetChanged();
                                    hideProgress(progressDialog);
                                    // Runs only after the list is filled, so the remembered
                                    // district can be found and its lower tables requested.
                                    restoreDistrictSelection();
                                } else {
                                    hideProgress(progressDialog);
                                    UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                                }
                            } else {

                                hideProgress(progressDialog);
                                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                            }
                        } else {

                            hideProgress(progressDialog);
                            UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {

                        hideProgress(progressDialog);
                        UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                    }
                } else {

                    hideProgress(progressDialog);
                    UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                hideProgress(progressDialog);
                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a district id and fills police stations, chowkis and villages from the "tables" object
     * of a single response.
     */
    @SuppressLint("StaticFieldLeak")
    public class DistrictDataTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        long totalSize = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                // Upload progress is turned into a percentage, e.g. 512 of 1024 bytes gives (512 /
                // 1024) * 100 = 50.
                MultipartEntity multipartEntity = new ProgressMultipartEntity(progress -> publishProgress((int) ((progress / (float) totalSize) * 100)));
                multipartEntity.addPart("dist_id", new StringBody(params[1], ContentType.TEXT_PLAIN));
                // totalSize must be set before execute sends the body, because the progress
                // callback divides by it while the entity is written.
                totalSize = multipartEntity.getContentLength();
                httpPost.setEntity(multipartEntity);
                final String signature = ApiConfig.getInstance().getSignature();
                httpPost.setHeader("Authorization", "Basic " + signature);
                HttpResponse response = httpClient.execute(httpPost);
                // Only HTTP 200 returns the body; any other status, or an IOException, returns
                // null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // BaseActivity supplies the wait dialog, so the host must be a BaseActivity or
                // this cast throws and is only logged.
                progressDialog = ((BaseActivity) context).createWaitDialog();
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Success needs a non-null body, valid JSON, success equal to "true" and a "tables"
         * object; each other outcome shows the retry toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    if (isValidJson(s)) {
                        JSONObject jsonObj = new JSONObject(s);
                        if (jsonObj.getString("success").contentEquals("true")) {
                            JSONObject tablesObj = jsonObj.getJSONObject("tables");
                            if (isValidJson(tablesObj.toString())) {
                                // All three parse steps read their own key from the same tables
                                // object and empty their list if the key is missing.
                                parsePoliceStations(tablesObj);
                                parseChowkis(tablesObj);
                                parseVillages(tablesObj);
                                hideProgress(progressDialog);
                            } else {
                                hideProgress(progressDialog);
                                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                            }
                        } else {
                            hideProgress(progressDialog);
                            UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {

                        hideProgress(progressDialog);
                        UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");

                    }
                } else {

                    hideProgress(progressDialog);
                    UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");

                }
            } catch (JSONException e) {
                hideProgress(progressDialog);
                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");

                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a police station id and refreshes both chowkis and villages from the top level of the
     * response.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChowkiTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;

        long totalSize = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                // Same percentage progress callback as DistrictDataTask, scaled by totalSize set
                // just below.
                MultipartEntity multipartEntity = new ProgressMultipartEntity(progress -> publishProgress((int) ((progress / (float) totalSize) * 100)));
                multipartEntity.addPart("police_station_id", new StringBody(params[1], ContentType.TEXT_PLAIN));
                totalSize = multipartEntity.getContentLength();
                httpPost.setEntity(multipartEntity);
                final String signature = ApiConfig.getInstance().getSignature();
                httpPost.setHeader("Authorization", "Basic " + signature);
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // A new task instance starts with no dialog, so one is created from BaseActivity
                // and shown unless already visible.
                if (progressDialog == null)
                    progressDialog = ((BaseActivity) context).createWaitDialog();
                if (!progressDialog.isShowing())
                    progressDialog.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The progress dialog is hidden first, so each outcome below only needs to decide
                // on the toast.
                hideProgress(progressDialog);
                if (s != null) {
                    if (isValidJson(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("success").contentEquals("true")) {
                            if (isValidJson(jsonObject.toString())) {
                                // Villages are refreshed too, so the village list matches the new
                                // station; a response without a "village" key empties it.
                                parseChowkis(jsonObject);
                                parseVillages(jsonObject);
                            }
                        } else {
                            UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {
                        UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                    }
                } else {
                    UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a chowki id and police station id and replaces the village list from the top level of
     * the response.
     */
    @SuppressLint("StaticFieldLeak")
    public class VillageTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        long totalSize = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                MultipartEntity multipartEntity = new ProgressMultipartEntity(progress -> publishProgress((int) ((progress / (float) totalSize) * 100)));
                // params[1] is the chowki id and params[2] the police station id, matching the
                // order fetchVillages passes them.
                multipartEntity.addPart("chowki_id", new StringBody(params[1], ContentType.TEXT_PLAIN));
                multipartEntity.addPart("police_station_id", new StringBody(params[2], ContentType.TEXT_PLAIN));
                totalSize = multipartEntity.getContentLength();
                httpPost.setEntity(multipartEntity);
                final String signature = ApiConfig.getInstance().getSignature();
                httpPost.setHeader("Authorization", "Basic " + signature);
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Hidden before parsing, so the wait dialog closes even when the body is rejected.
                hideProgress(progressDialog);
                if (s != null) {
                    if (isValidJson(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getString("success").contentEquals("true")) {
                            if (isValidJson(jsonObject.toString())) {
                                // Only the village list changes; chowkis and police stations stay
                                // as they were.
                                parseVillages(jsonObject);
                            }
                        } else {
                            UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                        }
                    } else {
                        UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                    }
                } else {
                    UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                }
            } catch (JSONException e) {
                UiHelper.showToast(context, "   कृपया पुन: प्रयास करें  ");
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is created on first use and shown only if not already on screen.
                if (progressDialog == null) {
                    progressDialog = ((BaseActivity) context).createWaitDialog();
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    // Parse methods
    private void parsePoliceStations(JSONObject jsonObj) {
        try {
            // A missing "policestation" key or an empty array leaves an empty list in the adapter
            // instead of keeping old stations.
            if (jsonObj.has("policestation")) {
                JSONArray policeArray = jsonObj.getJSONArray("policestation");
                if (policeArray != null && policeArray.length() > 0) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    // PoliceStationListToken gives Gson the generic list type to deserialize the
                    // array into.
                    Type type = new PoliceStationListToken(this).getType();
                    policeStations.clear();
                    // The field now points to the list Gson built; the dialog's click handler
                    // reads this field, so it indexes the same list the adapter receives.
                    policeStations = gson.fromJson(policeArray.toString(), type);
                    // With no adapter yet the method returns here, which also skips
                    // notifyDataSetChanged below.
                    if (policeStationAdapter == null) return;
                    policeStationAdapter.replaceItems(policeStations);

                } else {
                    policeStations.clear();
                    if (policeStationAdapter == null) return;
                    policeStationAdapter.replaceItems(policeStations);

                }
            } else {
                policeStations.clear();
                if (policeStationAdapter == null) return;
                policeStationAdapter.replaceItems(policeStations);

            }
            // Reached only after an adapter got the new items, so the dialog redraws with them.
            policeStationAdapter.notifyDataSetChanged();
        } catch (JSONException | com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as parsePoliceStations for the "chowki" array: replace the field with Gson's
     * list, or clear it when the key or items are missing.
     */
    private void parseChowkis(JSONObject jsonObj) {
        try {
            if (jsonObj.has("chowki")) {
                JSONArray chowkiArray = jsonObj.getJSONArray("chowki");
                if (chowkiArray != null && chowkiArray.length() > 0) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new ChowkiListToken(this).getType();
                    chowkis.clear();

                    // The cleared old list is dropped; chowkis now refers to the list Gson
                    // created, which replaceItems hands to the adapter.
                    chowkis = gson.fromJson(chowkiArray.toString(), type);
                    if (chowkiAdapter == null) return;
                    chowkiAdapter.replaceItems(chowkis);
                } else {
                    chowkis.clear();
                    if (chowkiAdapter == null) return;
                    chowkiAdapter.replaceItems(chowkis);
                }
            } else {
                chowkis.clear();
                if (chowkiAdapter == null) return;
                chowkiAdapter.replaceItems(chowkis);
            }
            chowkiAdapter.notifyDataSetChanged();
        } catch (JSONException | com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for the "village" array; any of the three tasks may call it, so it handles a
     * null list as well as a missing key.
     */
    private void parseVillages(JSONObject jsonObj) {
        try {
            if (jsonObj.has("village")) {
                JSONArray villageArray = jsonObj.getJSONArray("village");
                if (villageArray != null && villageArray.length() > 0) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new VillageListToken(this).getType();
                    if (villages != null) {
                        villages.clear();
                    }
                    villages = gson.fromJson(villageArray.toString(), type);
                    if (villageAdapter == null) return;
                    villageAdapter.replaceItems(villages);

                } else {
                    if (villages != null) {
                        villages.clear();
                    }
                    if (villageAdapter == null) return;
                    villageAdapter.replaceItems(villages);

                }
            } else {
                if (villages != null)
                    villages.clear();
                if (villageAdapter == null) return;
                villageAdapter.replaceItems(villages);

            }
            // Runs after replaceItems in each branch, so the village dialog redraws with the
            // current list.
            villageAdapter.notifyDataSetChanged();
        } catch (JSONException | com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    // Fetch methods
    private void fetchDistricts() {
        // Starts DistrictTask against the district list endpoint; the request runs in the
        // background and results arrive in onPostExecute.
        try {
            new DistrictTask().execute(new String[]{"https://portal.example/api/getAlldistrict.php"});
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the district id as a string, as stored in districtId; it came from
     * String.valueOf(int), so parseInt turns it back into the same number.
     */
    private void loadDistrictTables(String dist) {
        if (isNetworkAvailable()) {
            loadDistrictData(Integer.parseInt(dist));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(styleText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                dialog.dismiss();
                // Retry goes straight to loadDistrictData without checking the network again.
                loadDistrictData(Integer.parseInt(dist));
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Starts DistrictDataTask with the district endpoint and the id as text; the id is posted as
     * dist_id.
     */
    private void loadDistrictData(int districtId) {
        try {
            new DistrictDataTask().execute(new String[]{"https://portal.example/api/getalldatabydistrict.php", String.valueOf(districtId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests chowkis and villages for a police station, or shows the shared retry dialog when
     * offline.
     */
    private void loadChowkis(PoliceStationModel police) {
        try {
            if (isNetworkAvailable()) {
                new ChowkiTask().execute(new String[]{"https://portal.example/api/getAllchowki.php", police.getId()});
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.ic_up_police);
                builder.setTitle("इंटरनेट कनेक्शन!");
                builder.setMessage(styleText("कोई इंटरनेट कनेक्शन नहीं!अपने नेटवर्क सेटिंग को चेक करें और पुन: प्रयास करें."));
                builder.setPositiveButton("  पुन: प्रयास ", (dialog, which) -> {
                    dialog.dismiss();
                    // Retry calls this method again with the same station, so the network is
                    // rechecked each time.
                    loadChowkis(police);

                });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts VillageTask; the chowki id and police station id are passed in that order after the
     * endpoint.
     */
    private void fetchVillages(String chowkiId, String police) {
        try {
            new VillageTask().execute(new String[]{"https://portal.example/api/getAllvillage.php", chowkiId, police});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call with a null or already hidden dialog, so every task result path can call it
     * without checks of its own.
     */
    private void hideProgress(ProgressDialog pd) {
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }
}
