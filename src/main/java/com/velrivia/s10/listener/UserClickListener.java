/*
 * Callback for a single tap on a user entry, with the tapped view and its model.
 */
package com.velrivia.s10.listener;

import android.view.View;

import com.velrivia.s10.model.UserModel;

public interface UserClickListener {
    void onUserClick(View view, UserModel userModel);

}
