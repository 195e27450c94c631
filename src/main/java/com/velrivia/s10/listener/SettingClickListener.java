/*
 * Callback for taps and long presses on a setting entry, giving the view and the matching setting
 * model.
 */
package com.velrivia.s10.listener;

import android.view.View;

import com.velrivia.s10.model.SettingModel;

public interface SettingClickListener {
    void onSettingClick(View view, SettingModel settingModel);

    void onSettingLongClick(View view, SettingModel settingModel);

}
