/*
 * Handles the reply to an OTP resend request made from a UserOTP screen. On success it takes the
 * OTP out of resultModel, stores it in the screen's otp field, shows a toast and closes the
 * screen's progress dialog. Each of the three failure callbacks first calls the library's own
 * handling, then logs, shows the same retry toast and closes the progress dialog. The screen is
 * the only state shared with the caller.
 */
package com.velrivia.s10.user;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OtpResendCallback extends JsonHttpResponseHandler {


    /**
     * The screen whose otp field and progress dialog this handler changes; it is held for as long
     * as the request runs.
     */
    final UserOTP activity;

    OtpResendCallback(UserOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
    {
        super.onFailure(statusCode, headers, responseBody, error);
        // Suppose error is null. Then error.toString() throws, and the catch only prints the
        // trace, so neither the toast nor dismissProgress runs. The same holds for errorResponse
        // and throwable in the JSONArray variant.
        try
        {
            DebugLog.log("TAG", "onFailure 2 "+ responseBody);
            DebugLog.log("TAG", "onFailure 2 "+error.toString());

            UiHelper.showToast( activity, "   कृपया पुन: प्रयास करें  ");
            activity.dismissProgress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
    {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        try
        {
            DebugLog.log("TAG", "onFailure 3 "+ errorResponse.toString());
            DebugLog.log("TAG", "onFailure 3 " + throwable.toString() );

            UiHelper.showToast( activity, "   कृपया पुन: प्रयास करें  ");
            activity.dismissProgress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        try
        {
            // String concatenation turns a null errorResponse into "null", so this variant goes on
            // to the toast even without a body.
            DebugLog.log("TAG", "onFailure 1 "+ errorResponse);

            UiHelper.showToast( activity, "   कृपया पुन: प्रयास करें  ");
            activity.dismissProgress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        super.onSuccess(statusCode, headers, response);
        DebugLog.log("TAG", "onSuccess" + response.toString());

        try
        {
            // getJSONObject throws JSONException when the key is missing or is not an object, and
            // that lands in the catch below. In that case no toast is shown and the progress
            // dialog stays open.
            JSONObject resultModel=response.getJSONObject("resultModel");
            if(resultModel!=null)
            {
                String otpString=resultModel.getString("OTP");
                // An empty OTP, or the text "null" (what getString gives for a JSON null), counts
                // as no OTP. Then the stored OTP is left as it was and the progress dialog is not
                // dismissed.
                if(otpString!=null && !otpString.contentEquals("") && !otpString.contentEquals("null") )
                {
                    // Replaces whatever OTP the screen held with the one just sent.
                    activity.otp=otpString;

                    UiHelper.showToast( activity, "  आपके नंबर पर OTP भेज दी गयी है| ");
                    activity.dismissProgress();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

}
