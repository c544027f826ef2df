/*
 * Each getUser call reads the stored login JSON from MMKV, parses it with JacksonEngine and, when
 * a LoginResult comes back, sets a new User holding its dbid. If the JSON is missing or
 * unreadable, the LiveData keeps its last value, which is null at first.
 */
package com.soldevel.network.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.tencent.mmkv.MMKV;

/**
 * The signed-in user, read from the login result the app stores under "loginResult".
 */
public class UserModel extends ViewModel {
    private final MutableLiveData<User> mUser = new MutableLiveData<>();

    public LiveData<User> getUser() {
        LoginResult loginResult = JacksonEngine.fromJson(MMKV.defaultMMKV().getString("loginResult", null), LoginResult.class);
        if (loginResult != null) {
            User user = new User();
            // The int dbid widens to the long id.
            user.id = loginResult.getDbid();
            // LiveData.setValue must run on the main thread, so getUser must be called there.
            mUser.setValue(user);
        }
        return mUser;
    }

    public static class User {
        public long id;
    }
}
