// Stand-in for the app's server (not the real one): syncWithAdmin.php. Applies the rows the admin
// changed offline (DataSync.collectLocalData: {policestation, chowki, village, s10person, adduser},
// each row an add, or a delete when isDeleted is set) and answers the whole district in the shape
// DataSync.importServerData reads.
package stub.server;

import static stub.server.Store.fail;
import static stub.server.Store.obj;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Sync {
    private Sync() {
    }

    static JSONObject sync(Store s, Map<String, String> q) throws JSONException {
        String dist = q.get("distid");
        if (dist == null) return fail("distid missing");
        if (!s.districts.containsKey(dist)) return fail("जिला नहीं मिला (unknown district)");
        String upload = q.get("jsonarray");
        if (upload != null) {
            Object body = upload.trim().startsWith("[") ? new JSONArray(upload) : new JSONObject(upload);
            JSONArray bodies = body instanceof JSONArray ? (JSONArray) body : new JSONArray().put(body);
            for (int i = 0; i < bodies.length(); i++) apply(s, bodies.getJSONObject(i), dist);
        }
        return answer(s, dist);
    }

    private static boolean deleted(JSONObject r) {
        String d = r.has("isDeleted") ? r.optString("isDeleted") : r.optString("IsDeleted");
        return d.equals("true") || d.equals("1");
    }

    private static String first(JSONObject r, String... keys) {
        for (String k : keys) if (!r.optString(k).isEmpty()) return r.optString(k);
        return "";
    }

    private static String id(Store s, JSONObject r) {
        return r.optString("id").isEmpty() ? s.nextId() : r.optString("id");
    }

    private static JSONArray rows(JSONObject body, String table) {
        JSONArray a = body.optJSONArray(table);
        return a == null ? new JSONArray() : a;
    }

    private static void apply(Store s, JSONObject body, String dist) throws JSONException {
        JSONArray a = rows(body, "policestation");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            String id = id(s, r);
            if (deleted(r)) s.removeStation(id);
            else s.stations.put(id, obj("id", id, "police_station_name", r.optString("police_station_name"),
                    "police_station_number", r.optString("police_station_number"), "district_id", dist));
        }
        a = rows(body, "chowki");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            String id = id(s, r);
            if (deleted(r)) s.removeChowki(id);
            else s.chowkis.put(id, obj("id", id, "chowki_name", r.optString("chowki_name"),
                    "police_station_id", r.optString("police_station_id")));
        }
        a = rows(body, "village");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            String id = id(s, r);
            if (deleted(r)) {
                s.removeVillage(id);
                continue;
            }
            String chowki = Store.noChowki(r) ? "0" : r.optString("chowki_id");
            JSONObject c = s.chowkis.get(chowki);
            String station = c != null ? c.optString("police_station_id") : first(r, "police_id", "police_station_id");
            s.villages.put(id, obj("id", id, "village_name", r.optString("village_name"),
                    "police_station_id", station, "chowki_id", chowki));
        }
        a = rows(body, "s10person");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            String id = id(s, r);
            if (deleted(r)) s.removePerson(id);
            else s.persons.put(id, obj("id", id, "name", first(r, "person_name", "name"),
                    "padname", r.optString("padname"), "mobile", first(r, "person_mobile", "mobile"),
                    "isPolice", r.optString("isPolice").equals("1") ? "1" : "0", "village_id", r.optString("village_id")));
        }
        a = rows(body, "adduser");
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            String mobile = r.optString("mobile");
            JSONObject u = s.accounts.get(mobile);
            if (deleted(r)) {
                if (u != null && u.optString("usertype").equals("user") && u.optString("districtid").equals(dist)) s.accounts.remove(mobile);
            } else if (u == null && !mobile.isEmpty()) {
                s.accounts.put(mobile, obj("id", s.nextId(), "mobile", mobile, "usertype", "user", "districtid", dist, "userpin", "0"));
            }
        }
    }

    /** Police_stations[{..., Chokies[{..., villages[{..., Users[]}]}], Villages_without_chowkies[]}], RegisterUsers[]. */
    private static JSONObject answer(Store s, String dist) {
        JSONArray stations = new JSONArray();
        int count = 0;
        for (JSONObject st : s.stationsOf(dist)) {
            JSONObject sv = s.stationView(st);
            JSONArray chowkis = new JSONArray();
            for (JSONObject c : s.chowkisOf(st.optString("id"))) {
                JSONObject cv = s.chowkiView(c);
                JSONArray vs = new JSONArray();
                for (JSONObject v : s.villagesOfChowki(c.optString("id"))) {
                    vs.put(withUsers(s, v));
                    count += s.personsOf(v.optString("id")).size();
                }
                Store.put(cv, "villages", vs);
                chowkis.put(cv);
            }
            JSONArray direct = new JSONArray();
            for (JSONObject v : s.villagesOfStation(st.optString("id"))) {
                direct.put(withUsers(s, v));
                count += s.personsOf(v.optString("id")).size();
            }
            Store.put(sv, "Chokies", chowkis);
            Store.put(sv, "Villages_without_chowkies", direct);
            stations.put(sv);
        }
        JSONArray users = new JSONArray();
        for (JSONObject u : s.users(dist)) users.put(obj("id", u.optString("id"), "mobile", u.optString("mobile"), "districtid", dist));
        return obj("success", "true", "S10person_count", String.valueOf(count), "Police_stations", stations, "RegisterUsers", users);
    }

    private static JSONObject withUsers(Store s, JSONObject v) {
        JSONObject vv = s.villageView(v);
        JSONArray users = new JSONArray();
        for (JSONObject p : s.personsOf(v.optString("id"))) users.put(s.personView(p, null));
        Store.put(vv, "Users", users);
        return vv;
    }
}
