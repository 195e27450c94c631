/*
 * Converts rows of the local S10 tables into model objects and model objects back into rows, and
 * turns server JSON arrays into models. The cursorTo* methods read the cursor's current row by
 * column name, and the insert* methods build ContentValues that go to S10DatabaseHelper.insertRow,
 * which opens and closes the database on each call. parseUsers both builds models and stores new
 * ones through insertUser when no matching unsynced row exists. Flags are stored as 0/1 integers,
 * and IsDeleted reads back as true only when the column text is "1".
 */
package com.velrivia.s10.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velrivia.s10.advancesearch.Village;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.model.PersonModel;
import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.model.UserModel;
import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.PrefsHelper;
import com.velrivia.s10.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordMapper {
    /**
     * Created once per mapper and used by every insert and by the existence check in parseUsers.
     */
    private final S10DatabaseHelper dbHelper;

    public RecordMapper(Context context) {
        this.dbHelper = new S10DatabaseHelper(context);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row,
     * and the query must select every column named here.
     */
    public ChowkiModel cursorToChowki(Cursor c) {
        ChowkiModel g = new ChowkiModel();
        g.setChowkiId(c.getString(c.getColumnIndex("id")));
        g.setPoliceStationId(c.getString(c.getColumnIndex("police_station_id")));
        g.setPoliceStationName(c.getString(c.getColumnIndex("police_station_name")));
        g.setChowkiName(c.getString(c.getColumnIndex("chowki_name")));
        // IsSync is an INTEGER column read as text, so the model receives the stored number as a
        // string, such as "1", not "true" or "false".
        g.setSync(c.getString(c.getColumnIndex("IsSync")));
        // Every insert* method writes 0 or 1 and the schema defaults IsDeleted to 0, so the column
        // has a value and equals compares against exact text "1".
        g.setDeleted(c.getString(c.getColumnIndex("IsDeleted")).equals("1"));
        return g;

    }


    /**
     * Returns an empty list for an empty array. Each object must have "id", because getString
     * throws JSONException when it is missing and that ends the whole parse. Every other key is
     * copied only when present, so absent keys leave the Village's own defaults. Nothing is
     * written to the database.
     */
    public ArrayList<Village> parseStationInfos(JSONArray array) throws JSONException {
        ArrayList<Village> stationModels = new ArrayList<>();

        for (int i = 0 ; i < array.length() ; i++)
        {
            JSONObject object = array.getJSONObject(i);

            Village villageModel = new Village();
            villageModel.setId(object.getString("id"));

            if (object.has("village_name"))
                villageModel.setVillageName(object.getString("village_name"));
            if (object.has("police_station_name"))
                villageModel.setPoliceStationName(object.getString("police_station_name"));
            if (object.has("police_station_number"))
                villageModel.setPoliceStationNumber(object.getString("police_station_number"));
            if (object.has("district_id"))
                villageModel.setDistrictId(object.getString("district_id"));
            if (object.has("district_name"))
                villageModel.setDistrictName(object.getString("district_name"));

            stationModels.add(villageModel);
        }

        return stationModels;
    }


    /**
     * Every user gets the district id from the "admindistrictid" preference. Each object must
     * carry "mobile" or the parse throws. The returned list holds every entry, including those
     * already stored.
     */
    public List<UserModel> parseUsers(Context context, JSONArray array) throws JSONException {
        List<UserModel> userModels = new ArrayList<>();

        PrefsHelper prefsHelper = PrefsHelper.getInstance(context);
        String districtId = prefsHelper.getString("admindistrictid");


        for (int i = 0 ; i < array.length() ; i++)
        {
            JSONObject object = array.getJSONObject(i);

            UserModel mobileNumberModel = new UserModel();
            mobileNumberModel.setDistrictId(districtId);
            mobileNumberModel.setMobile(object.getString("mobile"));
            mobileNumberModel.setSync("false");
            mobileNumberModel.setDeleted(false);


            // Quotes in the values are doubled so they stay inside the SQL literals
            String whereClause = "districtid = " + "'" + String.valueOf(districtId).replace("'", "''") + "' and " +
                    "userMobileNo= " + "'" + String.valueOf(mobileNumberModel.getMobile()).replace("'", "''") + "' and " +
                    "IsSync = " + 0;

            // The clause matches rows this method has stored, because insertUser turns the "false"
            // sync string into IsSync 0. If the array lists the same mobile twice, the first pass
            // inserts a row and the second finds it and skips the insert.
            if (dbHelper.isRecordAbsent("adduser", whereClause))
            {
                insertUser(mobileNumberModel);
                DebugLog.log("USER ", "MOBILE NO :" + mobileNumberModel.getMobile());
            }

            // Added whether or not a row was inserted.
            userModels.add(mobileNumberModel);
        }

        return userModels;
    }

    /**
     * Removes brackets, braces and double quotes everywhere, including inside values, and leaves
     * commas and colons in place. For example, [{"a":"1"},{"b":"2"}] becomes a:1,b:2, followed by
     * a newline and the label.
     */
    public void showJsonToast(Context context, JSONArray jsonArray, String label) {
        String json = jsonArray.toString();
        json = json.replace("[", "");
        json = json.replace("\"", "");
        json = json.replace("]", "");
        json = json.replace("{", "");
        json = json.replace("}", "");
        String newJson = json + " \n" + label;
        UiHelper.showToast(context, newJson);
    }

    /**
     * Boolean.parseBoolean stores 1 only for "true", in any letter case. Any other sync text,
     * including null or "1", stores 0.
     */
    public void insertUser(UserModel u) {
        ContentValues cv;
        cv = new ContentValues();

        cv.put("id", u.getUserId());
        cv.put("districtid", u.getDistrictId());
        cv.put("userMobileNo", u.getMobile());
        cv.put("IsSync", Boolean.parseBoolean(u.getSync()) ? 1 : 0);
        cv.put("IsDeleted", u.isDeleted() ? 1 : 0);
        this.dbHelper.insertRow("adduser", cv);
    }

    /**
     * No table has a key or unique constraint apart from callLog, so calling this twice with the
     * same chowki stores two rows.
     */
    public void insertChowki(ChowkiModel g) {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("id", g.getChowkiId());
        cv.put("chowki_name", g.getChowkiName());
        cv.put("police_station_id", g.getPoliceStationId());
        cv.put("police_station_name", g.getPoliceStationName());
        cv.put("IsSync", Boolean.parseBoolean(g.getSync()) ? 1 : 0);
        cv.put("IsDeleted", g.isDeleted() ? 1 : 0);
        this.dbHelper.insertRow("chowki", cv);
    }

    /**
     * Same 0/1 conversion for the sync string and the deleted flag as the other inserts.
     */
    public void insertPoliceStation(PoliceStationModel p) {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("id", p.getId());
        cv.put("police_station_name", p.getPoliceStationName());
        cv.put("police_station_number", p.getPoliceStationNumber());
        cv.put("districtid", p.getDistrictId());
        cv.put("district_name", p.getDistrictName());
        cv.put("IsSync", Boolean.parseBoolean(p.getSync()) ? 1 : 0);
        cv.put("IsDeleted", p.isDeleted() ? 1 : 0);
        this.dbHelper.insertRow("policestation", cv);
    }

    public void insertPerson(PersonModel p) {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("id", p.getPersonId());
        cv.put("person_name", p.getPersonName());
        cv.put("padname", p.getPadName());
        cv.put("person_mobile", p.getPersonMobile());
        cv.put("village_id", p.getVillageId());
        // IsFav and isPolice are TEXT columns, so these 1/0 integers come back as the text "1" or
        // "0" in cursorToPerson.
        cv.put("IsFav", p.isFavorite() ? 1 : 0);
        cv.put("isPolice", p.isPolice() ? 1 : 0);
        cv.put("IsSync", Boolean.parseBoolean(p.getSync()) ? 1 : 0);
        cv.put("IsDeleted", p.isDeleted() ? 1 : 0);
        this.dbHelper.insertRow("s10person", cv);
    }

    /**
     * The model's police id goes into police_station_id, the column that markPoliceStationDeleted
     * and deletePoliceStation use to find villages that hang directly under a station.
     */
    public void insertVillage(VillageModel v) {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("id", v.getVillageId());
        cv.put("village_name", v.getVillageName());
        cv.put("chowki_id", v.getChowkiId());
        cv.put("police_station_id", v.getPoliceId());
        cv.put("chowki_name", v.getChowkiName());
        cv.put("police_station_name", v.getPoliceStationName());
        cv.put("IsSync", Boolean.parseBoolean(v.getSync()) ? 1 : 0);
        cv.put("IsDeleted", v.isDeleted() ? 1 : 0);
        this.dbHelper.insertRow("village", cv);
    }

    /**
     * Reads the current row and expects the cursor to select all the policestation columns.
     */
    public PoliceStationModel cursorToPoliceStation(Cursor c) {
        PoliceStationModel t = new PoliceStationModel();
        t.setId(c.getString(c.getColumnIndex("id")));
        t.setPoliceStationName(c.getString(c.getColumnIndex("police_station_name")));
        t.setPoliceStationNumber(c.getString(c.getColumnIndex("police_station_number")));
        t.setDistrictId(c.getString(c.getColumnIndex("districtid")));
        t.setDistrictName(c.getString(c.getColumnIndex("district_name")));
        t.setSync(c.getString(c.getColumnIndex("IsSync")));
        t.setDeleted(c.getString(c.getColumnIndex("IsDeleted")).equals("1"));
        return t;
    }

    /**
     * The favorite and police flags are passed through as column text to the string-taking
     * setters.
     */
    public PersonModel cursorToPerson(Cursor c) {
        PersonModel p = new PersonModel();
        p.setPersonId(c.getString(c.getColumnIndex("id")));
        p.setPersonName(c.getString(c.getColumnIndex("person_name")));
        p.setPadName(c.getString(c.getColumnIndex("padname")));
        p.setFavorite(c.getString(c.getColumnIndex("IsFav")));
        p.setPolice(c.getString(c.getColumnIndex("isPolice")));
        p.setPersonMobile(c.getString(c.getColumnIndex("person_mobile")));
        p.setVillageId(c.getString(c.getColumnIndex("village_id")));
        p.setSync(c.getString(c.getColumnIndex("IsSync")));
        p.setDeleted(c.getString(c.getColumnIndex("IsDeleted")).equals("1"));
        return p;
    }


    /**
     * The id column is not read, so the returned user carries no id.
     */
    public UserModel cursorToUser(Cursor c) {
        UserModel v = new UserModel();
        v.setDistrictId(c.getString(c.getColumnIndex("districtid")));
        v.setMobile(c.getString(c.getColumnIndex("userMobileNo")));
        v.setSync(c.getString(c.getColumnIndex("IsSync")));
        v.setDeleted(c.getString(c.getColumnIndex("IsDeleted")).equals("1"));
        return v;
    }

    /**
     * The cursor's police_station_id column fills the model's police id.
     */
    public VillageModel cursorToVillage(Cursor c) {
        VillageModel v = new VillageModel();
        v.setVillageId(c.getString(c.getColumnIndex("id")));
        v.setVillageName(c.getString(c.getColumnIndex("village_name")));
        v.setChowkiId(c.getString(c.getColumnIndex("chowki_id")));
        v.setChowkiName(c.getString(c.getColumnIndex("chowki_name")));
        v.setPoliceId(c.getString(c.getColumnIndex("police_station_id")));
        v.setPoliceStationName(c.getString(c.getColumnIndex("police_station_name")));
        v.setSync(c.getString(c.getColumnIndex("IsSync")));
        v.setDeleted(c.getString(c.getColumnIndex("IsDeleted")).equals("1"));
        return v;
    }
}
