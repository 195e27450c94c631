// Stand-in for the app's server (not the real one): districts, police stations, chowkis and villages
// (getAlldistrict.php, getalldatabydistrict.php, getAllchowki.php, getAllvillage.php,
// getSearchviilage.php, createPolicestation.php, createChowki.php, createVillage.php,
// projected_villages.php).
package stub.server;

import static stub.server.Store.exists;
import static stub.server.Store.fail;
import static stub.server.Store.obj;
import static stub.server.Store.put;
import static stub.server.Store.views;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Places {
    private Places() {
    }

    static JSONObject districts(Store s) {
        JSONArray a = new JSONArray();
        for (JSONObject d : s.districts.values()) a.put(obj("id", d.optString("id"), "district_name", d.optString("district_name")));
        return obj("success", "true", "districts", a);
    }

    /** getalldatabydistrict.php: dist_id -> tables{policestation[], chowki[], village[]}. */
    static JSONObject districtTables(Store s, Map<String, String> q) {
        String dist = q.get("dist_id");
        if (dist == null) return fail("dist_id missing");
        if (!s.districts.containsKey(dist)) return fail("जिला नहीं मिला (unknown district)");
        List<JSONObject> st = s.stationsOf(dist), ch = new ArrayList<>(), vi = new ArrayList<>();
        for (JSONObject p : st) {
            ch.addAll(s.chowkisOf(p.optString("id")));
            vi.addAll(s.where(s.villages, v -> v.optString("police_station_id").equals(p.optString("id"))));
        }
        return obj("success", "true", "tables", obj("policestation", views(st, s::stationView),
                "chowki", views(ch, s::chowkiView), "village", views(vi, s::villageView)));
    }

    /** getAllchowki.php: police_station_id -> the station's chowkis and the villages straight under it. */
    static JSONObject stationChildren(Store s, Map<String, String> q) {
        String id = q.get("police_station_id");
        if (id == null) return fail("police_station_id missing");
        if (!s.stations.containsKey(id)) return fail("थाना नहीं मिला (unknown police station)");
        return obj("success", "true", "chowki", views(s.chowkisOf(id), s::chowkiView),
                "village", views(s.villagesOfStation(id), s::villageView));
    }

    /** getAllvillage.php: chowki_id (or "0") and police_station_id (or "0"). */
    static JSONObject villages(Store s, Map<String, String> q) {
        String chowki = q.get("chowki_id"), station = q.get("police_station_id");
        if (chowki != null && !chowki.equals("0")) {
            if (!s.chowkis.containsKey(chowki)) return fail("चौकी नहीं मिली (unknown chowki)");
            return obj("success", "true", "village", views(s.villagesOfChowki(chowki), s::villageView));
        }
        if (station != null && !station.equals("0")) {
            if (!s.stations.containsKey(station)) return fail("थाना नहीं मिला (unknown police station)");
            return obj("success", "true", "village", views(s.villagesOfStation(station), s::villageView));
        }
        return fail("chowki_id or police_station_id missing");
    }

    /** getSearchviilage.php: page, limit, village_name (part of the name, any case; empty lists all). */
    static JSONObject search(Store s, Map<String, String> q) {
        String term = q.getOrDefault("village_name", "").toLowerCase(Locale.ROOT);
        int page = Accounts.number(q.get("page"), 1), limit = Accounts.number(q.get("limit"), 50);
        List<JSONObject> found = s.where(s.villages, v -> v.optString("village_name").toLowerCase(Locale.ROOT).contains(term));
        if (found.isEmpty()) return fail("कोई गाँव/मोहल्ला नहीं मिला");
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            JSONObject v = found.get(i), st = s.stations.get(v.optString("police_station_id"));
            String dist = st == null ? "" : st.optString("district_id");
            rows.put(obj("id", v.optString("id"), "village_name", v.optString("village_name"),
                    "police_station_name", st == null ? "" : st.optString("police_station_name"),
                    "police_station_number", st == null ? "" : st.optString("police_station_number"),
                    "district_id", dist, "district_name", s.districtName(dist)));
        }
        return obj("success", "true", "Search_Village", rows, "lastpage", (found.size() + limit - 1) / limit);
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** createPolicestation.php: keyarray=[{police_station_name, police_station_number}], dist_id; or keydelete=id. */
    static JSONObject createStations(Store s, Map<String, String> q) throws JSONException {
        String del = q.get("keydelete");
        if (del != null) {
            if (!s.stations.containsKey(del)) return fail("थाना नहीं मिला (unknown police station)");
            s.removeStation(del);
            return obj("success", "true", "message", "थाना सफलतापूर्वक हटा दिया गया है");
        }
        String dist = q.get("dist_id");
        if (q.get("keyarray") == null || dist == null) return fail("keyarray or dist_id missing");
        if (!s.districts.containsKey(dist)) return fail("जिला नहीं मिला (unknown district)");
        JSONArray in = new JSONArray(q.get("keyarray")), existing = new JSONArray(), added = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject e = in.getJSONObject(i);
            String name = e.optString("police_station_name").trim(), number = e.optString("police_station_number").trim();
            if (name.isEmpty()) return fail("थाने का नाम दर्ज करें (police_station_name missing)");
            boolean dup = false;
            for (JSONObject st : s.stationsOf(dist))
                dup |= key(st.optString("police_station_name")).equals(key(name))
                        || (!number.isEmpty() && st.optString("police_station_number").equals(number));
            if (dup) {
                existing.put(name);
                continue;
            }
            JSONObject st = obj("id", s.nextId(), "police_station_name", name, "police_station_number", number, "district_id", dist);
            s.stations.put(st.getString("id"), st);
            added.put(s.stationView(st));
        }
        JSONObject r = obj("success", "true", "exists", exists(existing), "policestation", added);
        put(r, "message", added.length() > 0 ? "थाना को सफलतापूर्वक जोड़ा गया" : "यह थाना पहले से मौजूद है");
        return r;
    }

    /** createChowki.php: keyarray=[names], policestationid; or keydelete=id. */
    static JSONObject createChowkis(Store s, Map<String, String> q) throws JSONException {
        String del = q.get("keydelete");
        if (del != null) {
            if (!s.chowkis.containsKey(del)) return fail("चौकी नहीं मिली (unknown chowki)");
            s.removeChowki(del);
            return obj("success", "true", "message", "चौकी/हल्का सफलतापूर्वक हटा दिया गया है");
        }
        String station = q.get("policestationid");
        if (q.get("keyarray") == null || station == null) return fail("keyarray or policestationid missing");
        if (!s.stations.containsKey(station)) return fail("थाना नहीं मिला (unknown police station)");
        JSONArray in = new JSONArray(q.get("keyarray")), existing = new JSONArray(), added = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            String name = in.getString(i).trim();
            if (name.isEmpty()) continue;
            if (!s.where(s.chowkis, c -> c.optString("police_station_id").equals(station)
                    && key(c.optString("chowki_name")).equals(key(name))).isEmpty()) {
                existing.put(name);
                continue;
            }
            JSONObject c = obj("id", s.nextId(), "chowki_name", name, "police_station_id", station);
            s.chowkis.put(c.getString("id"), c);
            added.put(s.chowkiView(c));
        }
        JSONObject r = obj("success", "true", "exists", exists(existing), "chowki", added);
        put(r, "message", added.length() > 0 ? "चौकी/हल्का को सफलतापूर्वक जोड़ा गया" : "यह चौकी/हल्का पहले से मौजूद है");
        return r;
    }

    /** createVillage.php: keyarray=[names], chowkiid (or "0"), policeid (or "0"); or keydelete=id. */
    static JSONObject createVillages(Store s, Map<String, String> q) throws JSONException {
        String del = q.get("keydelete");
        if (del != null) {
            if (!s.villages.containsKey(del)) return fail("गाँव नहीं मिला (unknown village)");
            s.removeVillage(del);
            return obj("success", "true", "message", "गाँव/मोहल्ला सफलतापूर्वक हटा दिया गया है");
        }
        if (q.get("keyarray") == null) return fail("keyarray missing");
        String chowki = q.getOrDefault("chowkiid", "0"), station = q.getOrDefault("policeid", "0");
        if (!chowki.equals("0")) {
            if (!s.chowkis.containsKey(chowki)) return fail("चौकी नहीं मिली (unknown chowki)");
            station = s.chowkis.get(chowki).optString("police_station_id");
        } else if (station.equals("0")) {
            return fail("chowkiid or policeid missing");
        } else if (!s.stations.containsKey(station)) {
            return fail("थाना नहीं मिला (unknown police station)");
        }
        JSONArray in = new JSONArray(q.get("keyarray")), existing = new JSONArray(), added = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            String name = in.getString(i).trim();
            if (name.isEmpty()) continue;
            String st = station;
            if (!s.where(s.villages, v -> v.optString("police_station_id").equals(st) && (Store.noChowki(v) ? "0" : v.optString("chowki_id")).equals(chowki)
                    && key(v.optString("village_name")).equals(key(name))).isEmpty()) {
                existing.put(name);
                continue;
            }
            JSONObject v = obj("id", s.nextId(), "village_name", name, "police_station_id", station, "chowki_id", chowki);
            s.villages.put(v.getString("id"), v);
            added.put(s.villageView(v));
        }
        JSONObject r = obj("success", "true", "exists", exists(existing), "village", added);
        put(r, "message", added.length() > 0 ? "गाँव/मोहल्ला को सफलतापूर्वक जोड़ा गया" : "यह गाँव/मोहल्ला पहले से मौजूद है");
        return r;
    }

    /** projected_villages.php: projected_villages, distid. */
    static JSONObject projected(Store s, Map<String, String> q) {
        String count = q.get("projected_villages"), dist = q.get("distid");
        if (count == null || dist == null) return fail("projected_villages or distid missing");
        if (!s.districts.containsKey(dist)) return fail("जिला नहीं मिला (unknown district)");
        if (!count.matches("\\d{1,9}")) return fail("गांव/महोला संख्या अमान्य है");
        put(s.districts.get(dist), "projected_villages", count);
        return obj("success", "true", "message", "गांव/महोला संख्या दर्ज हो गयी");
    }
}
