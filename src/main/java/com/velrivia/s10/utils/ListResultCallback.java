package com.velrivia.s10.utils;

import b.c.c.c.a_2;

import com.velrivia.s10.model.UserModel;

import java.util.List;

class ListResultCallback extends a_2<List<UserModel>>
{
    final DataSync outer;

    ListResultCallback(DataSync outer) {
        this.outer = outer;
    }
}
