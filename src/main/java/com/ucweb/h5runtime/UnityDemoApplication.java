/*
 * Application entry point that only defers to CISApplication's startup.
 */
package com.ucweb.h5runtime;

import com.gallaria.cisframework.CISApplication;

public class UnityDemoApplication extends CISApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
