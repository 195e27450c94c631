package com.velrivia.s10.user;

import b.d.a.a.t;

import c.a.a.a.e_2;

import com.velrivia.s10.utils.DebugLog;
import com.velrivia.s10.utils.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestCallback2 extends t {


    final UserOTP otp;

    OtpRequestCallback2(UserOTP otp) {
        this.otp = otp;
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseBody, Throwable error)
    {
        super.a(statusCode, headers, responseBody, error);
        try
        {
            DebugLog.log("TAG", "onFailure 2 "+ responseBody);
            DebugLog.log("TAG", "onFailure 2 "+error.toString());

            UiHelper.showToast( otp, "   कृपया पुन: प्रयास करें  ");
            otp.hasSmsPermission();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONArray errorResponse)
    {
        super.a(statusCode, headers, throwable, errorResponse);
        try
        {
            DebugLog.log("TAG", "onFailure 3 "+ errorResponse.toString());
            DebugLog.log("TAG", "onFailure 3 " + throwable.toString() );

            UiHelper.showToast( otp, "   कृपया पुन: प्रयास करें  ");
            otp.hasSmsPermission();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse)
    {
        super.a(statusCode, headers, throwable, errorResponse);
        try
        {
            DebugLog.log("TAG", "onFailure 1 "+ errorResponse.toString());

            UiHelper.showToast( otp, "   कृपया पुन: प्रयास करें  ");
            otp.hasSmsPermission();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    @Override
    public void a(int statusCode, e_2[] headers, JSONObject response)
    {
        super.a(statusCode, headers, response);
        DebugLog.log("TAG", "onSuccess" + response.toString());

        try
        {
            JSONObject resultModel=response.getJSONObject("resultModel");
            if(resultModel!=null)
            {
                String otpString=resultModel.getString("OTP");
                if(otpString!=null && !otpString.contentEquals("") && !otpString.contentEquals("null") )
                {
                    otp.otp=otpString;

                    UiHelper.showToast( otp, "  आपके नंबर पर OTP भेज दी गयी है| ");
                    otp.hasSmsPermission();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

}
