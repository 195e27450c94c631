// Stand-in for the app's server (not the real one): S10 persons, favourites and call logs
// (getAlls10Person.php, createS10Person.php, FavouriteS10Person.php, calllogs.php).
package stub.server;

import static stub.server.Store.exists;
import static stub.server.Store.fail;
import static stub.server.Store.obj;
import static stub.server.Store.put;

import java.time.Instant;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Persons {
    private Persons() {
    }

    /** getAlls10Person.php: village_id, curr_user_phone -> s10persons[] (IsFav for that phone), policeInfo. */
    static JSONObject ofVillage(Store s, Map<String, String> q) {
        String id = q.get("village_id"), phone = q.get("curr_user_phone");
        if (id == null) return fail("village_id missing");
        JSONObject v = s.villages.get(id);
        if (v == null) return fail("गाँव नहीं मिला (unknown village)");
        JSONArray list = new JSONArray();
        for (JSONObject p : s.personsOf(id)) list.put(s.personView(p, phone));
        JSONObject st = s.stations.get(v.optString("police_station_id"));
        JSONObject info = obj("district_name", st == null ? "" : s.districtName(st.optString("district_id")),
                "police_station_name", st == null ? "" : st.optString("police_station_name"),
                "police_station_number", st == null ? "" : st.optString("police_station_number"));
        JSONObject c = Store.noChowki(v) ? null : s.chowkis.get(v.optString("chowki_id"));
        if (c != null) put(info, "chowki_name", c.optString("chowki_name"));
        return obj("success", "true", "s10persons", list, "policeInfo", info);
    }

    /** createS10Person.php: jsonarray=[{name, mobile, padname, isPolice}], villageid; or keydelete=id. */
    static JSONObject create(Store s, Map<String, String> q) throws JSONException {
        String del = q.get("keydelete");
        if (del != null) {
            if (!s.persons.containsKey(del)) return fail("S10 व्यक्ति नहीं मिला (unknown S10 person)");
            s.removePerson(del);
            return obj("success", "true", "message", "S10 व्यक्ति हटा दिया गया है");
        }
        String village = q.get("villageid");
        if (q.get("jsonarray") == null || village == null) return fail("jsonarray or villageid missing");
        if (!s.villages.containsKey(village)) return fail("गाँव नहीं मिला (unknown village)");
        JSONArray in = new JSONArray(q.get("jsonarray")), existing = new JSONArray(), added = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject e = in.getJSONObject(i);
            String name = e.optString("name").trim(), mobile = e.optString("mobile").trim();
            if (name.isEmpty() || mobile.isEmpty()) return fail("नाम और मोबाइल नंबर दर्ज करें (name or mobile missing)");
            if (!s.where(s.persons, p -> p.optString("village_id").equals(village) && p.optString("mobile").equals(mobile)).isEmpty()) {
                existing.put(name);
                continue;
            }
            JSONObject p = obj("id", s.nextId(), "name", name, "padname", e.optString("padname").trim(), "mobile", mobile,
                    "isPolice", e.optString("isPolice", "0").equals("1") ? "1" : "0", "village_id", village);
            s.persons.put(p.getString("id"), p);
            added.put(s.personView(p, null));
        }
        JSONObject r = obj("success", "true", "exists", exists(existing), "s10persons", added);
        put(r, "message", added.length() > 0 ? "S10 व्यक्ति को सफलतापूर्वक जोड़ा गया" : "यह S10 व्यक्ति पहले से मौजूद है");
        return r;
    }

    /** FavouriteS10Person.php: action (add/remove), s10_id, curr_user_phone. */
    static JSONObject favourite(Store s, Map<String, String> q) {
        String action = q.get("action"), id = q.get("s10_id"), phone = q.get("curr_user_phone");
        if (action == null || id == null || phone == null) return fail("action, s10_id or curr_user_phone missing");
        if (!s.persons.containsKey(id)) return fail("S10 व्यक्ति नहीं मिला (unknown S10 person)");
        if (!s.accounts.containsKey(phone)) return fail(Accounts.NOT_REGISTERED);
        if (action.equals("add")) s.favs(phone).add(id);
        else if (action.equals("remove")) s.favs(phone).remove(id);
        else return fail("action must be add or remove");
        return obj("success", "true", "message", action.equals("add") ? "फेवरिट में जोड़ा गया" : "फेवरिट से हटाया गया");
    }

    /** calllogs.php: call_logs={logged_in_num, mobile, village_id, s10_id, admin_id}. */
    static JSONObject callLog(Store s, Map<String, String> q) throws JSONException {
        if (q.get("call_logs") == null) return fail("call_logs missing");
        JSONObject log = new JSONObject(q.get("call_logs"));
        put(log, "time", Instant.now().toString());
        s.callLogs.put(log);
        return obj("success", "true", "message", "कॉल लॉग दर्ज हो गया");
    }
}
