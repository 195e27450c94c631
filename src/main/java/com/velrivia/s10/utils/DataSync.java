/*
 * Moves records between the local database and the server in both directions. collectLocalData
 * reads the rows of five tables whose IsSync is 1. It turns each row into its model through
 * RecordMapper and then into JSON through Gson, and groups the results under keys named after the
 * tables. importServerData goes the other way: it clears the same five tables and refills them
 * from a nested server response, using the private insert helpers to map each JSON object onto a
 * model. Both methods read the admin district id from PrefsHelper, and callers reach them through
 * the instance returned by getInstance.
 */
package com.velrivia.s10.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.db.S10DatabaseHelper;
import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.model.PersonModel;
import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.model.UserModel;
import com.velrivia.s10.model.VillageModel;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSync {

    /**
     * Created when the class loads and holds no other state, so every caller of getInstance shares
     * this one object.
     */
    private static DataSync dataSync = new DataSync();

    private DataSync() {

    }

    public static DataSync getInstance() {
        if (dataSync == null) {
            dataSync = new DataSync();
        }

        return dataSync;
    }


    /**
     * Builds the upload body, for example {"policestation":[...],"chowki":[...]}. A table with no
     * matching rows adds no key at all rather than an empty array, so a receiver has to treat a
     * missing key as nothing to send. A JSONException while converting ends the method, and the
     * body is returned holding only the tables finished before it.
     */
    public JSONObject collectLocalData(Context context) {
        RecordMapper recordMapper = new RecordMapper(context);
        S10DatabaseHelper databaseHelper = new S10DatabaseHelper(context);
        JSONObject body = new JSONObject();
        try {
            // Police stations, and users further down, are filtered to the admin district saved in
            // preferences as well as to IsSync = 1. sqlEscapeString wraps the id in single quotes
            // and doubles any quote inside it.
            Cursor policestation = databaseHelper.queryRows("policestation", "districtid = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getInstance(context).getString("admindistrictid")) + " and " + "IsSync = 1");
            if (policestation != null && policestation.moveToFirst()) {

                JSONArray jsonObjectArray = new JSONArray();
                JSONObject jsonObj = null;
                do {
                    PoliceStationModel station = recordMapper.cursorToPoliceStation(policestation);
                    // Each row goes model, then Gson string, then JSONObject, so the field names
                    // in the upload are the ones Gson derives from the model class, not the column
                    // names of the table.
                    String stationJson = new Gson().toJson(station);
                    jsonObj = new JSONObject(stationJson);
                    jsonObjectArray.put(jsonObj);
                } while (policestation.moveToNext());
                body.put("policestation", jsonObjectArray);
            }
            policestation.close();

            // Chowki, village and person rows are not filtered by district, so every row of those
            // tables with IsSync = 1 is sent.
            Cursor chowki = databaseHelper.queryRows("chowki", "IsSync = 1");
            JSONArray chowkiJsonArray = new JSONArray();
            JSONObject chowkiJsonObject = null;
            if (chowki.moveToFirst()) {


                do {

                    ChowkiModel chowkiModel = recordMapper.cursorToChowki(chowki);
                    String chowkiJson = new Gson().toJson(chowkiModel);
                    chowkiJsonObject = new JSONObject(chowkiJson);
                    chowkiJsonArray.put(chowkiJsonObject);
                } while (chowki.moveToNext());

                body.put("chowki", chowkiJsonArray);

            }
            chowki.close();

            Cursor village = databaseHelper.queryRows("village", "IsSync = 1");

            JSONArray villageJsonArray = new JSONArray();
            JSONObject villageJsonObject = null;
            if (village.moveToFirst()) {

                do {

                    VillageModel villageModel = recordMapper.cursorToVillage(village);
                    String villageJson = new Gson().toJson(villageModel);
                    villageJsonObject = new JSONObject(villageJson);
                    villageJsonArray.put(villageJsonObject);
                } while (village.moveToNext());
                body.put("village", villageJsonArray);

            }
            village.close();


            Cursor personCursor = databaseHelper.queryRows("s10person", "IsSync = 1");

            JSONArray s10personJsonArray = new JSONArray();
            JSONObject s10personJsonObject = null;
            if (personCursor != null && personCursor.moveToFirst()) {

                do {

                    PersonModel personModel = recordMapper.cursorToPerson(personCursor);
                    String personJson = new Gson().toJson(personModel);
                    s10personJsonObject = new JSONObject(personJson);
                    s10personJsonArray.put(s10personJsonObject);
                } while (personCursor.moveToNext());
                body.put("s10person", s10personJsonArray);

            }
            personCursor.close();

            Cursor register = databaseHelper.queryRows("adduser", "districtid = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getInstance(context).getString("admindistrictid")) + " and " + "IsSync = 1");

            if (register != null && register.moveToFirst()) {

                JSONArray jsonObjectArray = new JSONArray();
                JSONObject jsonObj = null;
                do {
                    UserModel user = recordMapper.cursorToUser(register);
                    String userJson = new Gson().toJson(user);
                    jsonObj = new JSONObject(userJson);
                    jsonObjectArray.put(jsonObj);
                } while (register.moveToNext());
                body.put("adduser", jsonObjectArray);

            }
            register.close();


        } catch (JSONException e) {

            e.printStackTrace();
        }

        return body;
    }


    /**
     * Maps one server police station onto a model and stores it. id, police_station_name,
     * district_id and district_name are required: a missing key makes getString throw, and that
     * exception ends the caller's station loop.
     */
    private void insertPoliceStation(RecordMapper recordMapper, JSONObject station) throws JSONException {

        PoliceStationModel policeStationModel = new PoliceStationModel();
        policeStationModel.setId(station.getString("id"));
        policeStationModel.setPoliceStationName(station.getString("police_station_name"));
        String policestationnumber = "";
        // Android's getString turns a JSON null into the text "null", so the isNull check keeps
        // that text out. A missing or null number is stored as an empty string.
        if (station.has("police_station_number") && !station.isNull("police_station_number")) {
            policestationnumber = station.getString("police_station_number");
        }
        policeStationModel.setPoliceStationNumber(policestationnumber);
        policeStationModel.setDistrictId(station.getString("district_id"));
        policeStationModel.setDistrictName(station.getString("district_name"));
        policeStationModel.setSync("false");
        policeStationModel.setDeleted(false);
        recordMapper.insertPoliceStation(policeStationModel);
    }

    /**
     * Every key read here must exist in the chowki object. The villages array nested in the same
     * object is read by importServerData, not here.
     */
    private void insertChowki(RecordMapper recordMapper, JSONObject chowki) throws JSONException {

        ChowkiModel s10Chowki = new ChowkiModel();
        s10Chowki.setChowkiId(chowki.getString("id"));
        s10Chowki.setChowkiName(chowki.getString("chowki_name"));
        s10Chowki.setPoliceStationId(chowki.getString("police_station_id"));
        s10Chowki.setPoliceStationName(chowki.getString("police_station_name"));
        s10Chowki.setSync("false");
        s10Chowki.setDeleted(false);
        recordMapper.insertChowki(s10Chowki);

    }

    /**
     * Used both for villages under a chowki and for villages listed directly under a station, so
     * the latter must also carry chowki_id and chowki_name keys or getString throws.
     */
    private void insertVillage(RecordMapper recordMapper, JSONObject village) throws JSONException {


        VillageModel s10Village = new VillageModel();
        s10Village.setVillageId(village.getString("id"));
        s10Village.setVillageName(village.getString("village_name"));
        s10Village.setChowkiId(village.getString("chowki_id"));
        s10Village.setPoliceId(village.getString("police_station_id"));
        s10Village.setChowkiName(village.getString("chowki_name"));
        s10Village.setPoliceStationName(village.getString("police_station_name"));
        s10Village.setSync("false");
        s10Village.setDeleted(false);
        recordMapper.insertVillage(s10Village);


    }


    /**
     * IsFav and isPolice are read with getString, which on Android gives the text "true" or
     * "false" for JSON booleans. Key case must match exactly, so a key spelled "isfav" would make
     * getString throw.
     */
    private void insertS10Person(RecordMapper recordMapper, JSONObject personObject) throws JSONException {


        PersonModel s10Person = new PersonModel();

        s10Person.setPersonId(personObject.getString("id"));
        s10Person.setPersonName(personObject.getString("name"));
        s10Person.setPadName(personObject.getString("padname"));
        s10Person.setFavorite(personObject.getString("IsFav"));
        s10Person.setPolice(personObject.getString("isPolice"));
        s10Person.setPersonMobile(personObject.getString("mobile"));
        s10Person.setVillageId(personObject.getString("village_id"));
        s10Person.setSync("false");
        s10Person.setDeleted(false);

        recordMapper.insertPerson(s10Person);

    }

    /**
     * Replaces the five local tables with the server tree Police_stations -> Chokies -> villages
     * -> Users, plus Villages_without_chowkies -> Users, then adds RegisterUsers. Returns false
     * when success is not "true" or S10person_count is missing, in which case nothing is cleared,
     * and when a parse error or a non-numeric count left the cleared tables only partly filled.
     */
    public boolean importServerData(ProgressDialog progressDialog, Context context, JSONObject response) {

        // Anything that is not a JSONException, such as the NumberFormatException from parsing
        // personTotal, passes the inner catch and ends here with false.
        try {

            // Read before anything is cleared; if the key is missing, the outer catch returns false
            // with the tables untouched.
            final String personTotal = response.getString("S10person_count");

            // Stays true unless a JSON error is caught on the way. A broken village list clears it
            // but lets the import go on with the next chowki or station.
            boolean isComplete = true;
            // The context has to be an Activity for the dialog style to change on the UI thread.
            // Any other context throws ClassCastException, which is only logged; the import still
            // runs with the dialog unchanged.
            try {
                ((Activity) context).runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Counts persons inserted across both village paths and is the progress value shown
            // against personTotal. For example, 40 inserted with a count of "120" shows 40 of 120.
            int sCount = 0;

            RecordMapper recordMapper = new RecordMapper(context);
            S10DatabaseHelper helper = new S10DatabaseHelper(context);

            try {
                String success = response.getString("success");

                // Any value other than the exact text "true" returns false before a single table
                // is cleared.
                if (success.equals("true")) {

                    // All five tables are emptied before any insert. adduser is refilled only from
                    // RegisterUsers at the end.
                    helper.clearTable("adduser");
                    helper.clearTable("policestation");
                    helper.clearTable("chowki");
                    helper.clearTable("village");
                    helper.clearTable("s10person");
                    if (response.has("Police_stations")) {
                        if (!response.isNull("Police_stations")) {

                            JSONArray policeStationArray = response.getJSONArray("Police_stations");

                            if (policeStationArray != null && policeStationArray.length() > 0) {
                                for (int i = 0; i < policeStationArray.length(); i++) {

                                    JSONObject station = policeStationArray.getJSONObject(i);

                                    // The station is stored before its chowkis and villages are
                                    // read, so a later failure inside them keeps the station row.
                                    insertPoliceStation(recordMapper, station);

                                    // An error from insertChowki itself falls outside the village
                                    // try below. It ends the whole station loop through the catch
                                    // further down, and RegisterUsers is then skipped.
                                    if (station.has("Chokies")) {
                                        if (!station.isNull("Chokies")) {

                                            JSONArray chowkiArray = station.getJSONArray("Chokies");
                                            if (chowkiArray != null && chowkiArray.length() > 0) {

                                                for (int j = 0; j < chowkiArray.length(); j++) {

                                                    JSONObject chowki = chowkiArray.getJSONObject(j);
                                                    insertChowki(recordMapper, chowki);


                                                    if (chowki.has("villages")) {
                                                        if (!chowki.isNull("villages")) {
                                                            // a broken village list only skips the rest of this chowki
                                                            try {
                                                                JSONArray village_array = chowki.getJSONArray("villages");
                                                                if (village_array != null && village_array.length() > 0) {
                                                                    for (int k = 0; k < village_array.length(); k++) {
                                                                        JSONObject village = village_array.getJSONObject(k);

                                                                        insertVillage(recordMapper, village);

                                                                        if (village.has("Users")) {
                                                                            if (!village.isNull("Users")) {
                                                                                JSONArray s10Array = village.getJSONArray("Users");
                                                                                if (s10Array != null && s10Array.length() > 0) {
                                                                                    for (int h = 0; h < s10Array.length(); h++) {
                                                                                        JSONObject personObject = s10Array.getJSONObject(h);

                                                                                        insertS10Person(recordMapper, personObject);

                                                                                        sCount++;

                                                                                        if (progressDialog != null) {
                                                                                            // personTotal is parsed on each insert, and only
                                                                                            // when a dialog was passed. A non-numeric count
                                                                                            // therefore fails only after the first person has
                                                                                            // been inserted, and never fails when the dialog is
                                                                                            // null.
                                                                                            progressDialog.setMax(Integer.parseInt(personTotal));
                                                                                            progressDialog.setProgress(sCount);
                                                                                        }


                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                }
                                                            } catch (JSONException e) {
                                                                // Marks the import as partial; the loop then moves
                                                                // on to the next chowki of the same station.
                                                                isComplete = false;
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    }
                                                }

                                            }

                                        }
                                    }

                                    // Villages attached straight to the station go through the
                                    // same village and person steps as the chowki villages above.
                                    // Their own try means an error here skips only the rest of
                                    // this list.
                                    if (station.has("Villages_without_chowkies")) {
                                        if (!station.isNull("Villages_without_chowkies")) {

                                            try {
                                                JSONArray village_array = station.getJSONArray("Villages_without_chowkies");

                                                if (village_array != null && village_array.length() > 0) {

                                                    for (int k = 0; k < village_array.length(); k++) {
                                                        JSONObject village = village_array.getJSONObject(k);

                                                        insertVillage(recordMapper, village);


                                                        if (village.has("Users")) {
                                                            if (!village.isNull("Users")) {

                                                                JSONArray s10Array = village.getJSONArray("Users");

                                                                if (s10Array != null && s10Array.length() > 0) {
                                                                    for (int h = 0; h < s10Array.length(); h++) {
                                                                        JSONObject personObject = s10Array.getJSONObject(h);

                                                                        insertS10Person(recordMapper, personObject);

                                                                        sCount++;

                                                                        if (progressDialog != null) {

                                                                            progressDialog.setMax(Integer.parseInt(personTotal));
                                                                            progressDialog.setProgress(sCount);
                                                                        }


                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }


                                                }
                                            } catch (JSONException e) {
                                                isComplete = false;
                                                e.printStackTrace();
                                            }

                                        }

                                    }

                                }

                                System.gc();
                            }

                        }

                    }


                    // Registered users are read even when Police_stations is missing or empty, as
                    // long as success was "true".
                    if (response.has("RegisterUsers")) {
                        if (!response.isNull("RegisterUsers")) {

                            JSONArray register = response.getJSONArray("RegisterUsers");

                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic List<UserModel>
                            // type, so Gson builds UserModel objects instead of maps. Field
                            // matching follows UserModel's own Gson names.
                            Type userListType = new TypeToken<List<UserModel>>() {
                            }.getType();
                            String usersJson = register.toString();
                            List<UserModel> userModelList = gson.fromJson(usersJson, userListType);
                            if (userModelList != null && userModelList.size() > 0) {

                                // Every user gets the admin district from preferences, whatever
                                // district the server sent.
                                String districtID = PrefsHelper.getInstance(context).getString("admindistrictid");

                                for (UserModel model :
                                        userModelList) {

                                    model.setDistrictId(districtID);
                                    model.setSync("false");
                                    model.setDeleted(false);
                                    // adduser was cleared above, so any match here can only be a
                                    // user inserted earlier in this loop. A later entry with the
                                    // same mobile is skipped when that earlier row has IsSync 0.
                                    if (helper.isRecordAbsent("adduser",
                                            "districtid" + " = " + DatabaseUtils.sqlEscapeString(districtID) + " and " + "userMobileNo" + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(model.getMobile())) + " and " + "IsSync = " + 0)) {
                                        recordMapper.insertUser(model);
                                    }

                                }
                            }
                        }
                    }

                } else {
                    return false;
                }

            } catch (JSONException e) {
                // A JSON error outside the village tries lands here, such as a bad station, a bad
                // chowki or a bad RegisterUsers array. The tables stay as filled so far, and false
                // is returned.
                isComplete = false;
                e.printStackTrace();
            }


            return isComplete;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }


    }

}
