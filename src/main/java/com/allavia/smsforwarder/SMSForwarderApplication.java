package com.allavia.smsforwarder;

import android.app.Application;

import com.allavia.smsforwarder.Database.Database;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;

/**
 * Opens the rules database when the process starts, whether an activity or the SMS receiver
 * started it. The inbox activities call AndroidInjection.inject but have no members to inject,
 * so the injector it hands out does nothing.
 */
public class SMSForwarderApplication extends Application implements HasAndroidInjector {

    @Override
    public void onCreate() {
        super.onCreate();
        Database.init(this);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return instance -> {
        };
    }
}
