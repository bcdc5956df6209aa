/*
 * Implementations need a public no-argument constructor for ServiceLoader. onCreate comes once,
 * before any activity event; each other method mirrors the lifecycle event of its name.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;

/**
 * A plug-in that CISApplication creates at start-up and hands the activity lifecycle.
 */
public interface ICIScustomSDK
{
    void onCreate(Application app);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
