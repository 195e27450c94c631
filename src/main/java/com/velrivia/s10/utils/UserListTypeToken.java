/*
 * Captures the generic type List<UserModel> for Gson, which a class literal cannot carry, and also
 * keeps a DataSync reference.
 */
package com.velrivia.s10.utils;

import com.google.gson.reflect.TypeToken;

import com.velrivia.s10.model.UserModel;

import java.util.List;

class UserListTypeToken extends TypeToken<List<UserModel>>
{
    final DataSync outer;

    UserListTypeToken(DataSync outer) {
        this.outer = outer;
    }
}
