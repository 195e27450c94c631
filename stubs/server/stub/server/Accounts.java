// Stand-in for the app's server (not the real one): logins, OTPs, PINs and the district's users
// (registeredusers.php, registeredAdmins.php, api/user/GetDeviceOTP, createpin.php, changepin.php,
// readUser.php, createuser.php).
package stub.server;

import static stub.server.Store.fail;
import static stub.server.Store.obj;
import static stub.server.Store.ok;
import static stub.server.Store.put;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {
    private Accounts() {
    }

    static final String NOT_REGISTERED = "यह मोबाइल नंबर पंजीकृत नहीं है";

    /** registeredusers.php (type "user") and registeredAdmins.php (type "admin"). */
    static JSONObject registered(Store s, Map<String, String> q, String type) {
        String mobile = q.get("mobile");
        if (mobile == null) return fail("मोबाइल नंबर दर्ज करें (mobile missing)");
        if (!type.equals(q.get("usertype"))) return fail("गलत यूजर प्रकार (usertype must be " + type + ")");
        JSONObject a = s.accounts.get(mobile);
        if (a == null) return fail(NOT_REGISTERED);
        if (!a.optString("usertype").equals(type))
            return fail(type.equals("admin") ? "यह नंबर एडमिन के रूप में पंजीकृत नहीं है" : "यह नंबर यूजर के रूप में पंजीकृत नहीं है");
        String dist = a.optString("districtid");
        JSONObject model = obj("id", a.optString("id"), "userpin", a.optString("userpin", "0"), "usertype", type,
                "mobile", mobile, "districtid", dist, "district_name", s.districtName(dist));
        if (type.equals("admin")) {
            JSONObject d = s.districts.get(dist);
            put(model, "projected_villages", d == null ? "0" : d.optString("projected_villages", "0"));
        }
        return obj("success", "true", "resultModel", model);
    }

    /** api/user/GetDeviceOTP: a fresh 4-digit code, kept as the last one given to that number. */
    static JSONObject otp(Store s, Map<String, String> q) {
        String number = q.get("Number");
        if (number == null) return fail("मोबाइल नंबर दर्ज करें (Number missing)");
        if (!s.accounts.containsKey(number)) return fail(NOT_REGISTERED);
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000));
        s.otps.put(number, code);
        return obj("success", "true", "message", "आपके नंबर पर OTP भेज दी गयी है", "resultModel", obj("OTP", code));
    }

    /** The account of mobile, or a failed answer when it is unknown or of another usertype. */
    private static JSONObject account(Store s, Map<String, String> q) {
        JSONObject a = s.accounts.get(q.get("mobile"));
        if (a == null) return fail(NOT_REGISTERED);
        return a.optString("usertype").equals(q.get("usertype")) ? a : fail("गलत यूजर प्रकार (usertype does not match)");
    }

    /** createpin.php: pin, distid, mobile, usertype. */
    static JSONObject createPin(Store s, Map<String, String> q) {
        for (String k : new String[]{"pin", "distid", "mobile", "usertype"})
            if (q.get(k) == null) return fail("आवश्यक जानकारी नहीं है (" + k + " missing)");
        JSONObject a = account(s, q);
        if (a.has("success")) return a;
        if (!a.optString("districtid").equals(q.get("distid"))) return fail("गलत जिला (distid does not match)");
        put(a, "userpin", q.get("pin"));
        return obj("success", "true", "district_name", s.districtName(a.optString("districtid")),
                "message", "पिन सफलतापूर्वक बनाया गया");
    }

    /** changepin.php: pin, mobile, usertype. */
    static JSONObject changePin(Store s, Map<String, String> q) {
        for (String k : new String[]{"pin", "mobile", "usertype"})
            if (q.get(k) == null) return fail("आवश्यक जानकारी नहीं है (" + k + " missing)");
        JSONObject a = account(s, q);
        if (a.has("success")) return a;
        put(a, "userpin", q.get("pin"));
        return obj("success", "true", "message", "पिन सफलतापूर्वक बदला गया");
    }

    /** readUser.php: page, limit, district_id -> records[{mobile}], lastpage. */
    static JSONObject readUsers(Store s, Map<String, String> q) {
        String dist = q.get("district_id");
        if (dist == null) return fail("district_id missing");
        if (!s.districts.containsKey(dist)) return fail("जिला नहीं मिला (unknown district)");
        int page = number(q.get("page"), 1), limit = number(q.get("limit"), 50);
        List<JSONObject> users = s.users(dist);
        JSONArray records = new JSONArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(users.size(), page * limit); i++)
            records.put(obj("id", users.get(i).optString("id"), "mobile", users.get(i).optString("mobile")));
        return obj("success", "true", "records", records, "lastpage", Math.max(1, (users.size() + limit - 1) / limit),
                "total", users.size());
    }

    /** createuser.php: jsonarray=[{mobile}], distid -> exists[], insertedNumber[] (numbers); or keydelete=mobile, distid. */
    static JSONObject createUsers(Store s, Map<String, String> q) throws JSONException {
        String dist = q.get("distid");
        if (dist == null) return fail("distid missing");
        if (!s.districts.containsKey(dist)) return fail("जिला नहीं मिला (unknown district)");
        String del = q.get("keydelete");
        if (del != null) {
            JSONObject a = s.accounts.get(del);
            if (a == null || !a.optString("usertype").equals("user") || !a.optString("districtid").equals(dist))
                return fail("यह यूजर इस जिले में नहीं है (no such user)");
            s.accounts.remove(del);
            return obj("success", "true", "message", "यूजर सफलतापूर्वक हटा दिया गया है");
        }
        if (q.get("jsonarray") == null) return fail("jsonarray missing");
        JSONArray in = new JSONArray(q.get("jsonarray"));
        JSONArray exists = new JSONArray(), inserted = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            Object e = in.get(i);
            String mobile = (e instanceof JSONObject ? ((JSONObject) e).optString("mobile") : String.valueOf(e)).trim();
            if (mobile.isEmpty()) continue;
            if (s.accounts.containsKey(mobile)) {
                exists.put(mobile);
                continue;
            }
            s.accounts.put(mobile, obj("id", s.nextId(), "mobile", mobile, "usertype", "user", "districtid", dist, "userpin", "0"));
            inserted.put(mobile);
        }
        JSONObject r = ok();
        put(r, "exists", exists);
        put(r, "insertedNumber", inserted);
        put(r, "message", inserted.length() > 0 ? "यूजर सफलतापूर्वक जोड़े गए" : "यह संख्या पहले से मौजूद है");
        return r;
    }

    static int number(String v, int dflt) {
        try {
            return v == null ? dflt : Math.max(1, Integer.parseInt(v));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
