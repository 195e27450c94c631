/*
 * Helpers for building record ids and for handling time strings. generateFinalId joins the admin
 * district id, the current time and part of the device's Android id. formatDateTime and
 * parseDateTime convert between text and Date in the yyyy-MM-dd HH:mm form. isTimeInRange tells
 * whether an HH:mm time lies strictly inside an HH:mm window that may cross midnight. Each method
 * builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.velrivia.s10.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/*
operations for date, time, id Generations on these helper functions
 */
public class DateTimeHelper {

    //Singleton pattern
    private static DateTimeHelper dateTimeHelper = new DateTimeHelper();

    private DateTimeHelper() {

    }

    public static DateTimeHelper getInstance() {
        if (dateTimeHelper == null) {
            dateTimeHelper = new DateTimeHelper();
        }
        return dateTimeHelper;
    }

    /*Helper method that drops the first characters of a string
     */
    private static String dropLeading(String pid, int drop) {
        // Returns the string after its first drop characters, e.g. dropLeading("abcdef", 4) gives
        // "ef". A drop larger than the length throws StringIndexOutOfBoundsException, and a null
        // string throws NullPointerException.
        return pid.substring(drop, pid.length());
    }

    //Formats the current date and time as a compact timestamp
    private static String formatCurrentDate() {
        Date date = new Date();
        // hh is the 12-hour hour, and the unpadded trailing M and s repeat the month and seconds.
        // The output is therefore all digits, but its length varies with single-digit values.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddhhmmssMs", Locale.US);
        return sdf.format(date);
    }

    @SuppressLint("HardwareIds")
    public String generateFinalId(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        long millis = System.currentTimeMillis();
        String dateStamp = formatCurrentDate();
        String districtId = PrefsHelper.getInstance(context).getString("admindistrictid");
        String timeStamp = dropLeading(String.valueOf(millis), 4);


        UUID uuid = UUID.randomUUID();
        String myRandom = uuid.toString();


        // The id is the district id, then the date stamp, then the Android id without its first
        // ten characters, then the epoch millis without their first four digits. A 13-digit millis
        // value leaves 9 digits, and an Android id shorter than ten characters makes substring
        // throw.
        String s = districtId + dateStamp + dropLeading(androidID, 10) + timeStamp;
        DebugLog.log("FINAL ID ID : ", s);
        return s;
    }


    /*
    Returns today's date, or tomorrow's when today is false,
    combined with the given time and formatted as yyyy-MM-dd HH:mm
     */
    public String formatDateTime(String time, boolean today) {
        Date date;
        Calendar c = Calendar.getInstance();
        if (!today) {
            c.add(Calendar.DAY_OF_YEAR, 1); //Add 1 day for getting tomorrow date
        }
        date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String datePart = sdf.format(date);
        String dateTime = datePart + " " + time;

        String dateTimePattern = "yyyy-MM-dd HH:mm";

        // With a time such as "9:30" and today false, the result is tomorrow's date followed by "
        // 09:30", because the parse and format round trip pads the fields. Since SimpleDateFormat
        // is lenient by default, "24:30" rolls over to 00:30 of the following day. Text that
        // cannot be parsed at all returns null.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern,Locale.US);
        try {
            date = dateTimeFormat.parse(dateTime);
            return dateTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    Parses a yyyy-MM-dd HH:mm string, falling back to the current date
     */
    public Date parseDateTime(String datetime) {

        String dateTimePattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.US);
        // The fallback is the moment of the call, time included. A bad string is only logged, so
        // callers cannot tell it apart from a valid parse of the current time.
        Date date = new Date();
        try {
            date = dateTimeFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * All three arguments have to be zero-padded 24-hour HH:mm, or the result is false. Both
     * bounds are exclusive, so a current time equal to lower or upper gives false, and equal
     * bounds give false for every time.
     */
    public boolean isTimeInRange(String lowerTime, String upperTime, String currentTime) {
        boolean check = false;
        try {
            //check invalid input type for time
            boolean hhmm_regex_status_low = lowerTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9])$");
            boolean hhmm_regex_status_upper = upperTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9])$");
            boolean hhmm_regex_status_current = currentTime.matches("^([0-1][0-9]|2[0-3]):([0-5][0-9])$");

            if (hhmm_regex_status_low && hhmm_regex_status_upper && hhmm_regex_status_current) {
                // Parsing HH:mm alone puts all three times on the same base day, so only the day
                // shifts below can move them apart.
                Date d = new SimpleDateFormat("HH:mm", Locale.US).parse(lowerTime);
                Calendar lowerCal = Calendar.getInstance();
                lowerCal.setTime(d);

                Date dc = new SimpleDateFormat("HH:mm", Locale.US).parse(currentTime);
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(dc);

                Date d2 = new SimpleDateFormat("HH:mm", Locale.US).parse(upperTime);
                Calendar upperCal = Calendar.getInstance();
                upperCal.setTime(d2);

                // the range crosses midnight
                boolean crossesMidnight = upperTime.compareTo(lowerTime) < 0;

                // The plain string compareTo is reliable here because the regex fixed the format,
                // so text order matches clock order.
                if (crossesMidnight) {
                    upperCal.add(Calendar.DATE, 1);
                    // only times before the lower bound belong to the next day
                    if (currentTime.compareTo(lowerTime) < 0) {
                        // Example with window 22:00 to 06:00. 02:00 is before 22:00, so it moves
                        // to the next day and lies between 22:00 and next-day 06:00, giving true.
                        // 23:00 stays on the base day and is also inside. 12:00 moves to next-day
                        // 12:00, past upper, giving false.
                        currentCal.add(Calendar.DATE, 1);
                    }
                }


                Date current = currentCal.getTime();
                Date lower = lowerCal.getTime();
                Date upper = upperCal.getTime();

                if (current.after(lower) && current.before(upper)) {
                    check = true;
                }

            } else {
                check = false;
            }
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
            check = false;
        }

        return check;
    }


}
