/*
 * Imports server data on a background thread. The JSON given to the constructor goes to the
 * DataSync singleton's importServerData, with a null first argument. Afterwards, on the main
 * thread, a non-null result clears the sync-check preference and is logged.
 */
package com.velrivia.s10.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.velrivia.s10.utils.DataSync;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;

import org.json.JSONObject;

public class DataStoreTask extends AsyncTask<String, Void, Boolean> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private JSONObject data;

    public DataStoreTask(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The execute parameters are ignored; the data comes only from the constructor.
        return DataSync.getInstance().importServerData(null, context, data);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // False also clears the flag; only null leaves it as it was.
        if (result != null) {
            PrefsHelper.getInstance(context).setSyncCheck(false);
            DebugLog.log("DATABASE DATA STORE ", String.valueOf(result));
        }
    }
}
