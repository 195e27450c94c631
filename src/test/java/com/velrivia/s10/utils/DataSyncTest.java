package com.velrivia.s10.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velrivia.s10.AppDriver;
import com.velrivia.s10.S10TestRunner;
import com.velrivia.s10.base.RecordMapper;
import com.velrivia.s10.model.PersonModel;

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
}
