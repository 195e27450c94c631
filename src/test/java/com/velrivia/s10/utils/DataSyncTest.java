package com.velrivia.s10.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.base.ApiClient;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.model.PersonModel;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(S10TestRunner.class)
public class DataSyncTest {

    @Test
    public void aPendingPersonGoesUpUnderTheKeysTheDownloadReads() throws Exception {
        AppDriver.freshApp();
        Context app = RuntimeEnvironment.getApplication();
        // As S10_Person_Admin.addPerson keeps a person added offline.
        PersonModel person = new PersonModel();
        person.setPersonId("1");
        person.setVillageId("301");
        person.setPersonName("नया सदस्य");
        person.setPadName("चौकीदार");
        person.setFavorite("0");
        person.setPersonMobile("9811100999");
        person.setSync("true");
        person.setPolice("1");
        person.setDeleted(false);
        new RecordMapper(app).insertPerson(person);

        JSONObject sent = DataSync.getInstance().collectLocalData(app).getJSONArray("s10person").getJSONObject(0);

        // The keys insertS10Person reads from the server's persons.
        assertEquals("नया सदस्य", sent.getString("name"));
        assertEquals("9811100999", sent.getString("mobile"));
        assertEquals("चौकीदार", sent.getString("padname"));
        assertEquals("1", sent.getString("isPolice"));
        assertEquals("301", sent.getString("village_id"));
    }

    @Test
    public void aReplyThatIsNotImportedWholeIsNoSuccess() throws Exception {
        AppDriver.freshApp();
        Context app = RuntimeEnvironment.getApplication();
        String station = "\"id\":\"101\",\"police_station_name\":\"थाना सदर\"";
        for (String reply : new String[]{
                // The server's failure reply.
                "{\"success\":\"false\",\"message\":\"जिला नहीं मिला\"}",
                // A station without its district, after the tables were cleared.
                "{\"success\":\"true\",\"S10person_count\":\"0\",\"Police_stations\":[{" + station + "}]}",
                // A village without its name.
                "{\"success\":\"true\",\"S10person_count\":\"0\",\"Police_stations\":[{" + station
                        + ",\"district_id\":\"1\",\"district_name\":\"रामनगर\",\"Villages_without_chowkies\":[{\"id\":\"301\"}]}]}"}) {
            assertFalse(reply, DataSync.getInstance().importServerData(null, app, new JSONObject(reply)));
        }
    }

    @Test
    public void theServersHindiTextIsReadAsUtf8() {
        AppDriver.freshServer();
        // The stand-in's store as it sends it, in plain UTF-8.
        ArrayList<org.apache.http.NameValuePair> dump = new ArrayList<>();
        dump.add(new org.apache.http.message.BasicNameValuePair("op", "dump"));
        JSONObject store = new ApiClient().sendRequest("http://127.0.0.1/standin", "GET", dump);

        assertEquals("रामनगर", store.optJSONArray("districts").optJSONObject(0).optString("district_name"));
    }
}
