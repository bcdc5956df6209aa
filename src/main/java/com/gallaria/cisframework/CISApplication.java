/*
 * Plug-ins are found once with ServiceLoader, created with onCreate(app) as they are found and
 * kept in that order. CISApplication then subscribes to activity lifecycle callbacks and forwards
 * each event to every plug-in in the same order. None of this runs unless the manifest names this
 * class as the application.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Starts the CIS framework: creates every plug-in listed in
 * META-INF/services/com.gallaria.cisframework.ICIScustomSDK and forwards the activity lifecycle to them.
 */
public class CISApplication extends Application implements Application.ActivityLifecycleCallbacks
{
    private final List<ICIScustomSDK> sdks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // If a plug-in's onCreate throws, the loop stops: later plug-ins are never created, and
        // the exception leaves Application.onCreate. Because add follows onCreate, the failing
        // plug-in is never recorded either.
        for (ICIScustomSDK sdk : ServiceLoader.load(ICIScustomSDK.class, getClass().getClassLoader())) {
            sdk.onCreate(this);
            sdks.add(sdk);
        }
        // Registering last means every plug-in exists before the first event is forwarded.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ICIScustomSDK sdk : sdks) sdk.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ICIScustomSDK sdk : sdks) sdk.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ICIScustomSDK sdk : sdks) sdk.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ICIScustomSDK sdk : sdks) sdk.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ICIScustomSDK sdk : sdks) sdk.onActivityStopped(activity);
    }

    /**
     * Not forwarded, because ICIScustomSDK has no matching method.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ICIScustomSDK sdk : sdks) sdk.onActivityDestroyed(activity);
    }
}
