// Stand-in for the app's server (not the real one): the in-memory store every endpoint reads and
// writes, loaded from stubs/server/seed.json. Rows are kept as JSON objects in the seed's shape.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    final Map<String, JSONObject> districts = new LinkedHashMap<>();
    final Map<String, JSONObject> stations = new LinkedHashMap<>();
    final Map<String, JSONObject> chowkis = new LinkedHashMap<>();
    final Map<String, JSONObject> villages = new LinkedHashMap<>();
    final Map<String, JSONObject> persons = new LinkedHashMap<>();
    /** Users and admins by mobile: {id, mobile, usertype, districtid, userpin}. */
    final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Phone -> ids of its favourite S10 persons. */
    final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    /** Number -> the OTP last given to it. */
    final Map<String, String> otps = new LinkedHashMap<>();
    final JSONArray callLogs = new JSONArray();
    private long seq = 1000;

    static Store load(Path seed) throws Exception {
        JSONObject j = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        Store s = new Store();
        s.fill(j.optJSONArray("districts"), s.districts);
        s.fill(j.optJSONArray("police_stations"), s.stations);
        s.fill(j.optJSONArray("chowkis"), s.chowkis);
        s.fill(j.optJSONArray("villages"), s.villages);
        s.fill(j.optJSONArray("s10_persons"), s.persons);
        JSONArray acc = j.optJSONArray("accounts");
        for (int i = 0; acc != null && i < acc.length(); i++) {
            JSONObject a = acc.getJSONObject(i);
            s.accounts.put(a.getString("mobile"), a);
            s.bump(a.optString("id"));
        }
        JSONObject fav = j.optJSONObject("favourites");
        if (fav != null) {
            for (Iterator<String> it = fav.keys(); it.hasNext(); ) {
                String phone = it.next();
                JSONArray ids = fav.getJSONArray(phone);
                for (int i = 0; i < ids.length(); i++) s.favs(phone).add(ids.getString(i));
            }
        }
        JSONArray calls = j.optJSONArray("call_logs");
        for (int i = 0; calls != null && i < calls.length(); i++) s.callLogs.put(calls.get(i));
        return s;
    }

    private void fill(JSONArray rows, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            into.put(r.getString("id"), r);
            bump(r.getString("id"));
        }
    }

    private void bump(String id) {
        if (id.matches("\\d{1,15}")) seq = Math.max(seq, Long.parseLong(id));
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    Set<String> favs(String phone) {
        return favourites.computeIfAbsent(phone, k -> new LinkedHashSet<>());
    }

    /** The whole store in the seed's shape. */
    JSONObject toJson() {
        return obj("districts", new JSONArray(districts.values()), "police_stations", new JSONArray(stations.values()),
                "chowkis", new JSONArray(chowkis.values()), "villages", new JSONArray(villages.values()),
                "s10_persons", new JSONArray(persons.values()), "accounts", new JSONArray(accounts.values()),
                "favourites", new JSONObject(favourites), "otps", new JSONObject(otps), "call_logs", callLogs);
    }

    // ---- places ----

    static boolean noChowki(JSONObject village) {
        String c = village.optString("chowki_id");
        return c.isEmpty() || c.equals("0");
    }

    List<JSONObject> where(Map<String, JSONObject> table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table.values()) if (p.test(r)) out.add(r);
        return out;
    }

    List<JSONObject> stationsOf(String districtId) {
        return where(stations, s -> s.optString("district_id").equals(districtId));
    }

    List<JSONObject> chowkisOf(String stationId) {
        return where(chowkis, c -> c.optString("police_station_id").equals(stationId));
    }

    List<JSONObject> villagesOfChowki(String chowkiId) {
        return where(villages, v -> v.optString("chowki_id").equals(chowkiId));
    }

    /** Villages straight under the station (no chowki). */
    List<JSONObject> villagesOfStation(String stationId) {
        return where(villages, v -> noChowki(v) && v.optString("police_station_id").equals(stationId));
    }

    List<JSONObject> personsOf(String villageId) {
        return where(persons, p -> p.optString("village_id").equals(villageId));
    }

    List<JSONObject> users(String districtId) {
        return where(accounts, a -> a.optString("usertype").equals("user") && a.optString("districtid").equals(districtId));
    }

    String districtName(String id) {
        JSONObject d = districts.get(id);
        return d == null ? "" : d.optString("district_name");
    }

    void removeStation(String id) {
        for (JSONObject v : where(villages, v -> v.optString("police_station_id").equals(id))) removeVillage(v.optString("id"));
        for (JSONObject c : chowkisOf(id)) removeChowki(c.optString("id"));
        stations.remove(id);
    }

    void removeChowki(String id) {
        for (JSONObject v : villagesOfChowki(id)) removeVillage(v.optString("id"));
        chowkis.remove(id);
    }

    void removeVillage(String id) {
        for (JSONObject p : personsOf(id)) removePerson(p.optString("id"));
        villages.remove(id);
    }

    void removePerson(String id) {
        persons.remove(id);
        for (Set<String> f : favourites.values()) f.remove(id);
    }

    // ---- the rows as the app reads them ----

    JSONObject stationView(JSONObject s) {
        return obj("id", s.optString("id"), "police_station_name", s.optString("police_station_name"),
                "police_station_number", s.optString("police_station_number"), "district_id", s.optString("district_id"),
                "district_name", districtName(s.optString("district_id")));
    }

    JSONObject chowkiView(JSONObject c) {
        JSONObject s = stations.get(c.optString("police_station_id"));
        return obj("id", c.optString("id"), "chowki_name", c.optString("chowki_name"),
                "police_station_id", c.optString("police_station_id"),
                "police_station_name", s == null ? "" : s.optString("police_station_name"));
    }

    /** Carries the station id under both keys the app reads: police_station_id (sync) and police_id (VillageModel). */
    JSONObject villageView(JSONObject v) {
        JSONObject s = stations.get(v.optString("police_station_id"));
        JSONObject c = noChowki(v) ? null : chowkis.get(v.optString("chowki_id"));
        return obj("id", v.optString("id"), "village_name", v.optString("village_name"),
                "chowki_id", noChowki(v) ? "0" : v.optString("chowki_id"), "chowki_name", c == null ? "" : c.optString("chowki_name"),
                "police_station_id", v.optString("police_station_id"), "police_id", v.optString("police_station_id"),
                "police_station_name", s == null ? "" : s.optString("police_station_name"));
    }

    JSONObject personView(JSONObject p, String phone) {
        boolean fav = phone != null && favourites.containsKey(phone) && favourites.get(phone).contains(p.optString("id"));
        return obj("id", p.optString("id"), "name", p.optString("name"), "padname", p.optString("padname"),
                "mobile", p.optString("mobile"), "isPolice", p.optString("isPolice", "0"),
                "village_id", p.optString("village_id"), "IsFav", fav ? "1" : "0");
    }

    // ---- small JSON helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok() {
        return obj("success", "true");
    }

    static JSONObject fail(String message) {
        return obj("success", "false", "message", message);
    }

    static JSONArray views(List<JSONObject> rows, java.util.function.Function<JSONObject, JSONObject> view) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(view.apply(r));
        return a;
    }

    /** exists{exists, existValue[]} as the add screens read it. */
    static JSONObject exists(JSONArray values) {
        return obj("exists", values.length() > 0 ? "true" : "false", "existValue", values);
    }
}
