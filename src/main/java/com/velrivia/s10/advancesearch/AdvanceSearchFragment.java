/*
 * Searches villages by name against a paged remote endpoint, shows the results in a RecyclerView,
 * and opens S10_User_Activity for a tapped row. Three things start a VillageSearchTask: the search
 * icon tags it FirstTime, a swipe refresh tags it Update, and a scroll to the list end tags it
 * LoadMore. The task posts the page, limit and trimmed search text, and onPostExecute uses the tag
 * to replace the shared villages list or append to it. The fields page, loading and reachedEnd are
 * shared with PaginationScrollListener, which decides when to call loadMore. The search and swipe
 * paths check connectivity first and fall back to a no-internet dialog.
 */
package com.velrivia.s10.advancesearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velrivia.s10.R;
import com.velrivia.s10.adapter.VillageAdapter;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.user.S10_User_Activity;
import com.velrivia.s10.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchFragment extends Fragment {
    /**
     * The request sends this 1-based page. A new search or refreshVillages sets it to 1. loadMore raises
     * it before a request (a failed one lowers it again), and a short page raises it after one.
     */
    int page = 1;
    /**
     * Rows asked for per request, sent as the limit field. A first or update page with fewer rows
     * than this raises page past the page just loaded.
     */
    int limit = 50;
    AppCompatEditText searchEditText;
    RecyclerView villageList;
    /**
     * Holds the task most recently started by loadFirstPage, refreshVillages or loadMore. The
     * onPostExecute of any task sets it back to null.
     */
    VillageSearchTask currentTask = null;
    /**
     * Shared result list. The adapter built in initViews holds this instance, so FirstTime hands a
     * new list over through adapter.updateList, and LoadMore appends to the list in place.
     */
    ArrayList<Village> villages;
    VillageAdapter adapter;
    ProgressBar progressBar;
    AppCompatTextView noVillageText;
    /**
     * Set in onAttach. The adapter, the intents, the dialog and the system-service lookups all use
     * it, so they need the fragment to be attached first.
     */
    Context context;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout refreshLayout;
    /**
     * True from loadMore until the task's onPostExecute. PaginationScrollListener returns early
     * while it is set, so a burst of scroll events starts only one LoadMore request.
     */
    boolean loading;
    /**
     * Computed as page > lastpage only after a page that has rows. Once it is true,
     * PaginationScrollListener stops calling loadMore until such a page computes it again.
     */
    boolean reachedEnd;
    /**
     * List size before a LoadMore append. It is the start position passed to adapter.notifyItemRangeInserted.
     */
    int previousSize;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advance_search_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
          // The list must exist before initViews, because the adapter is built on this instance
          // and ClearIconWatcher clears it on every text change.
          villages = new ArrayList<>();
          villages.clear();
          initViews(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        // One try block covers all the setup, so an exception partway through leaves the later
        // views and listeners unset, and it is only printed.
        try {
            mainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            AppCompatImageView clickSearch = (AppCompatImageView) view.findViewById(R.id.clickSearch);
            clickSearch.setImageResource(R.drawable.ic_search_advance);
            searchEditText = (AppCompatEditText) view.findViewById(R.id.editTextSearch);
            progressBar = view.findViewById(R.id.progress);
            progressBar.setVisibility(View.GONE);
            searchEditText.setSingleLine(true);
            searchEditText.addTextChangedListener(new ClearIconWatcher(this,clickSearch));
            // The icon starts the search. Clearing the recycled view pool and notifying first
            // makes rows rebind from scratch. The query itself is read again from searchEditText
            // inside the task.
            clickSearch.setOnClickListener((View v) -> {
                if (searchEditText != null) {
                    if (villageList != null && adapter != null) {
                        villageList.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    searchVillages(searchEditText.getEditableText().toString());
                }
            });

            noVillageText = (AppCompatTextView) view.findViewById(R.id.noVillageName);
            noVillageText.setVisibility(View.GONE);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            // A blank or spaces-only query only stops the spinner. Otherwise, page 1 is reloaded
            // as Update, or the no-internet dialog appears when offline.
            refreshLayout.setOnRefreshListener(() -> {
                if (!TextUtils.isEmpty(searchEditText.getEditableText().toString().trim())) {
                    if (isNetworkAvailable()) {
                        noVillageText.setVisibility(View.GONE);
                        villageList.setVisibility(View.VISIBLE);
                        // The spinner is stopped before loading because PaginationScrollListener
                        // does not page while it shows. The task's onPreExecute shows progressBar
                        // instead.
                        refreshLayout.setRefreshing(false);
                        if (villages != null && villages.size() > 0) {
                            villageList.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();
                        }
                        refreshVillages();
                    } else {
                        refreshLayout.setRefreshing(false);
                        showNoInternetDialog();
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            });

            refreshLayout.setColorSchemeResources(R.color.green, R.color.white, R.color.colorPrimary, R.color.colode_process);

            villageList = (RecyclerView) view.findViewById(R.id.villageRecycleview);
            // The click handler reads the villages field at tap time, so it follows whatever list
            // the field holds then. dist_id goes through String.valueOf, which turns a null id
            // into the text "null".
            adapter = new VillageAdapter(context,villages, (itemView, position) -> {
                try {
                    Village village = villages.get(position);
                    Intent intent = new Intent(context, S10_User_Activity.class);
                    intent.putExtra("VillageID",village.getId());
                    intent.putExtra("dist_id",String.valueOf(village.getDistrictId()));
                    intent.putExtra("VillageName",village.getVillageName());
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            villageList.setAdapter(adapter);
            villageList.setLayoutManager(new LinearLayoutManager(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name argument is only logged; the request uses the text the task reads from
     * searchEditText. The keyboard is hidden before the connectivity check, and reload checks
     * connectivity again.
     */
    private void searchVillages(String name) {
        try {
            DebugLog.log("STRING SEARCH : ", name);
            if (noVillageText != null) {
                noVillageText.setVisibility(View.GONE);
            }
            hideKeyboard(searchEditText);
            if (isNetworkAvailable()) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                reload();
            } else {
                refreshLayout.setRefreshing(false);
                showNoInternetDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads page 1 as Update without clearing the list; the Update branch swaps in a new list
     * and adapter once rows arrive. It does not check connectivity, so the dialog's retry sends
     * the request whatever the network state.
     */
    private void refreshVillages() {
        try {
            noVillageText.setVisibility(View.GONE);
            progressBar.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            page = 1;
            //Init the execution of the task.
            currentTask = (VillageSearchTask) new VillageSearchTask().execute(new String[]{"https://search.example/api/getSearchviilage.php","Update"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the list and shows noVillageText. The list data and the adapter are left untouched, so
     * each success branch only has to make villageList visible again.
     */
    private void showEmptyState() {
        try {
            villageList.setVisibility(View.GONE);
            noVillageText.setVisibility(View.VISIBLE);
            progressBar.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared in place because the adapter was built with this same instance. The task
     * sends page 1.
     */
    private void loadFirstPage() {
        try {
            if (villages != null) {
                villages.clear();
            }
            page = 1;
            try {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setEnabled(true);
                DebugLog.log("URL is :", "https://search.example/api/getSearchviilage.php");
                // The task runs asynchronously, so the list is shown and the scroll listener is
                // attached before any rows arrive. Paging stays idle until the list holds at least
                // five items.
                currentTask = (VillageSearchTask) new VillageSearchTask().execute(new String[]{"https://search.example/api/getSearchviilage.php","FirstTime"});
                villageList.setVisibility(View.VISIBLE);
                // Every call passes a new PaginationScrollListener to villageList.addOnScrollListener.
                villageList.addOnScrollListener(new PaginationScrollListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the swipe spinner so that PaginationScrollListener, which returns early while the
     * spinner is refreshing, can page the new results.
     */
    private void reload() {
        try {
            refreshLayout.setRefreshing(false);
            if (isNetworkAvailable()) {
                loadFirstPage();
            } else {
                showNoInternetDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by PaginationScrollListener at the list end. The flag loading is set before execute,
     * so further onScrolled calls return at once until onPostExecute clears it.
     */
    final void loadMore() {
        try {
            page = page + 1;
            loading = true;
            // Repositions the progress bar with RelativeLayout rules: baseline alignment on API 17
            // and above, parent-bottom alignment below that, centered horizontally with 10-pixel
            // margins. These params stay on the bar for later loads too.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.ALIGN_BASELINE);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(10, 10, 10, 10);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
            DebugLog.log("URL is :", "https://search.example/api/getSearchviilage.php");
            currentTask = (VillageSearchTask) new VillageSearchTask().execute(new String[]{"https://search.example/api/getSearchviilage.php","LoadMore"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being an inner class, the task reads and writes the fragment's fields. doInBackground reads
     * page, limit and the search text when it runs, and onPostExecute changes the list and views
     * on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class VillageSearchTask extends AsyncTask<String, Integer, JSONObject> {
        ApiClient api;
        /**
         * Set in doInBackground from params[1]. onPostExecute compares it, ignoring case, with
         * FirstTime, Update and LoadMore.
         */
        String action;
        private JSONObject response = null;
        VillageSearchTask() {
            this.api = new ApiClient();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                noVillageText.setVisibility(View.GONE);
                // The bar is shown for every action, including Update, where refreshVillages has
                // just hidden it.
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Each caller passes the endpoint URL first and the action tag second.
            String url = params[0];
            action = params[1];
            try {
                // The posted fields are page, limit and the trimmed search text, each read from
                // the fragment when this line runs.
                List nameValuePairs = new ArrayList(3);
                nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
                nameValuePairs.add(new BasicNameValuePair("limit",String.valueOf(limit)));
                nameValuePairs.add(new BasicNameValuePair("village_name", searchEditText.getEditableText().toString().trim()));
                response = api.sendRequest(url, "POST", nameValuePairs);
                /*If response successful*/
                if (response != null && (response.getString("success").equalsIgnoreCase("true") || response.has("message"))) {
                    return response;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // Null for failed or message-less unsuccessful responses. onPostExecute shows the empty state
            // for it only on first and update loads.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            Log.d("TAG", "progressbar visible");
            try {
                // Cleared before any branch, so paging can resume even when the response is null
                // or a branch throws.
                currentTask = null;
                loading = false;
                if (response != null) {
                    // FirstTime sets the field to the parsed list and points the adapter at it
                    // through updateList. A missing Search_Village or lastpage makes getJSONArray
                    // or getInt throw, and the inner catch turns that into the empty state.
                    if (action.equalsIgnoreCase("FirstTime")) {
                        if (response.has("success") && response.getBoolean("success")) {
                            try {
                                JSONArray villageArray = response.getJSONArray("Search_Village");
                                int lastPageNumber = response.getInt("lastpage");
                                if (villageArray != null) {
                                    if (villageArray.length() > 0) {
                                        RecordMapper recordMapper = new RecordMapper(context);
                                        villages = recordMapper.parseStationInfos(villageArray);
                                        // Example with limit 50: 30 rows and lastpage 1 raise page
                                        // from 1 to 2, so reachedEnd is true. A full 50-row page
                                        // with lastpage 3 keeps page at 1 and reachedEnd false, so
                                        // loadMore later asks for page 2.
                                        if (villages.size() < limit) {
                                            page++;
                                        }
                                        reachedEnd = page > lastPageNumber;
                                        adapter.updateList(villages);
                                        adapter.notifyDataSetChanged();
                                        villageList.setAdapter(adapter);
                                        villageList.setVisibility(View.VISIBLE);
                                        noVillageText.setVisibility(View.GONE);
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        refreshLayout.setRefreshing(false);

                                        Log.d("TAG", "progressbar gone");
                                    } else {
                                        // While page is still 1, the adapter gets a fresh empty
                                        // list, so no earlier rows sit behind the empty state.
                                        if (page == 1) {
                                            villages = new ArrayList<>();
                                            adapter.updateList(villages);
                                            adapter.notifyDataSetChanged();
                                        }
                                        showEmptyState();
                                    }
                                } else {
                                    showEmptyState();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showEmptyState();
                            }
                        } else {
                            // An unsuccessful reply with a message shows the empty state plus a
                            // Snackbar with the server text. Its action button only dismisses the
                            // Snackbar and does not retry.
                            if (response.has("message") && !response.isNull("message")) {
                                showEmptyState();
                                Snackbar snackbar = Snackbar.make(mainLayout, response.getString("message"), Snackbar.LENGTH_LONG);
                                snackbar.setAction("  पुन: प्रयास ", view -> snackbar.dismiss());
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                            } else {
                                showEmptyState();
                            }
                        }
                    } else if (action.equalsIgnoreCase("Update")) {
                        // Update builds a new VillageAdapter on the parsed list instead of calling
                        // updateList. Clearing the old list first also empties the instance the
                        // previous adapter held.
                        if (response.has("success") && response.getBoolean("success")) {
                            try {
                                JSONArray villageArray = response.getJSONArray("Search_Village");
                                if (villageArray != null) {
                                    int lastPageNumber = response.getInt("lastpage");

                                    if (villageArray.length() > 0) {
                                        RecordMapper recordMapper = new RecordMapper(context);
                                        villages.clear();
                                        villages = new ArrayList<>();
                                        villages = recordMapper.parseStationInfos(villageArray);
                                        if (villages.size() < limit) {
                                            page++;
                                        }
                                        reachedEnd = page > lastPageNumber;
                                        // This click handler does the same as the one in initViews
                                        // and likewise reads the villages field at tap time.
                                        adapter = new VillageAdapter(context,villages, (view, position) -> {
                                            try {
                                                Village village = villages.get(position);
                                                Intent intent = new Intent(context, S10_User_Activity.class);
                                                intent.putExtra("VillageID",village.getId());
                                                intent.putExtra("dist_id",String.valueOf(village.getDistrictId()));
                                                intent.putExtra("VillageName",village.getVillageName());
                                                startActivity(intent);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        });
                                        villageList.setAdapter(adapter);
                                        villageList.setVisibility(View.VISIBLE);
                                        noVillageText.setVisibility(View.GONE);
                                        progressBar.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        refreshLayout.setRefreshing(false);
                                    } else {
                                        showEmptyState();
                                    }
                                } else {
                                    showEmptyState();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showEmptyState();
                            }
                        } else {
                            if (response.has("message") && !response.isNull("message")) {
                                showEmptyState();
                                Snackbar snackbar = Snackbar.make(mainLayout, response.getString("message"), Snackbar.LENGTH_LONG);
                                snackbar.setAction("  पुन: प्रयास ", view -> snackbar.dismiss());
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                            } else {
                                showEmptyState();
                            }
                        }
                    } else if (action.equalsIgnoreCase("LoadMore")) {
                        // LoadMore appends into the same list instance the adapter holds, so
                        // notifyItemRangeInserted is enough and existing rows keep their
                        // positions.
                        if (response.has("success") && response.getBoolean("success")) {
                            try {
                                // Taken before addAll so adapter.notifyItemRangeInserted gets the insert start. For
                                // example, 50 rows plus 30 new ones gives notifyItemRangeInserted(50, 30).
                                previousSize = villages.size();
                                JSONArray villageArray = response.getJSONArray("Search_Village");
                                int lastPageNumber = response.getInt("lastpage");
                                if (villageArray.length() > 0) {
                                    RecordMapper recordMapper = new RecordMapper(context);
                                    ArrayList<Village> loadVillages = recordMapper.parseStationInfos(villageArray);
                                    // page was already raised by loadMore. For example, with
                                    // lastpage 3, a request for page 3 gives false and one for
                                    // page 4 gives true.
                                    reachedEnd = page > lastPageNumber;
                                    villages.addAll(loadVillages);
                                    adapter.notifyItemRangeInserted(previousSize, loadVillages.size());
                                    villageList.setVisibility(View.VISIBLE);
                                    noVillageText.setVisibility(View.GONE);
                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    // An empty page keeps the list and page as they are and leaves
                                    // reachedEnd unchanged; it only hides the progress bar.
                                    villageList.setVisibility(View.VISIBLE);
                                    noVillageText.setVisibility(View.GONE);
                                    progressBar.setEnabled(false);
                                    progressBar.setVisibility(View.GONE);
                                    refreshLayout.setRefreshing(false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showEmptyState();
                            }
                        } else {
                            if (response.has("message") && !response.isNull("message")) {
                                // A failed LoadMore that carries a message hides the whole list
                                // through showEmptyState, although its rows remain in villages.
                                showEmptyState();
                                Snackbar snackbar = Snackbar.make(mainLayout, response.getString("message"), Snackbar.LENGTH_LONG);
                                snackbar.setAction("  पुन: प्रयास ", view -> snackbar.dismiss());
                                snackbar.setActionTextColor(Color.GREEN);
                                snackbar.show();
                            } else {
                                showEmptyState();
                            }
                        }
                    } else {
                        // Reached for any other action string; it only hides the progress bar.
                        if (this.action.equalsIgnoreCase("FirstTime") || this.action.equalsIgnoreCase("Update")) showEmptyState();
                        progressBar.setEnabled(false);
                        progressBar.setVisibility(View.GONE);
                    }

                } else {
                    // When the response is null, LoadMore keeps the current list and takes back the
                    // page it raised, so the next scroll asks for that page again. First and update
                    // loads show the empty state.
                    if (this.action.equalsIgnoreCase("FirstTime") || this.action.equalsIgnoreCase("Update")) showEmptyState();
                    else page--;
                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception here is only printed, and the rest of that branch's view updates
                // are skipped.
                e.printStackTrace();
            }
        }
    }


    /**
     * Used for the no-internet dialog message. getResources needs the fragment to be attached to
     * its host.
     */
    protected SpannableString highlightText(String message) {
        //Default
        SpannableString spannableString = new SpannableString(message);

        // Span to set text color to some RGB value
        final ForegroundColorSpan primaryColorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));

        // Span to make text bold
        final StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        // Set the text color for the whole text
        spannableString.setSpan(primaryColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // make them also bold
        spannableString.setSpan(boldSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Hides the soft keyboard for the window of v. A null v is replaced by a new, unattached View
     * built on context.
     */
    public void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (v == null) { v = new View(context); }
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True only when a ConnectivityManager exists and its active network is both connected and
     * available. No active network, or any exception, gives false. PaginationScrollListener also
     * calls this before each loadMore.
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if ((networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.isAvailable())) {
                    isAvailable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isAvailable;
    }



    /**
     * The dialog cannot be closed by the back key or by an outside touch. Its only button runs
     * refreshVillages.
     */
    public void showNoInternetDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
            builder.setIcon(R.drawable.ic_up_police);
            builder.setTitle("इंटरनेट कनेक्शन!");
            builder.setMessage(highlightText("कोई इंटरनेट कनेक्शन नहीं!"+
                    "अपने नेटवर्क सेटिंग को चेक करें और पुन: "+"प्रयास करें."));
            builder.setPositiveButton("  पुन: प्रयास ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refreshVillages();
                }
            });
            Dialog noInternetDialog = builder.create();
            noInternetDialog.setCancelable(false);
            noInternetDialog.setCanceledOnTouchOutside(false);
            noInternetDialog.show();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Stops a spinner left running across a pause, since PaginationScrollListener does not page
     * while it shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the spinner on leaving too, so it is not showing when the fragment returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
