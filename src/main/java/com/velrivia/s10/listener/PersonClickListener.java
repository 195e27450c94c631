/*
 * Callback for taps and long presses on a person entry, passing the touched view and its model.
 */
package com.velrivia.s10.listener;

import android.view.View;

import com.velrivia.s10.model.PersonModel;

public interface PersonClickListener {
    void onPersonClick(View view, PersonModel personModel);

    void onPersonLongClick(View view, PersonModel personModel);

}
