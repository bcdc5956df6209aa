// Stand-in for the Mob SDK's entry point, which no registry serves: it only keeps the context.
package com.mob;

import android.content.Context;

public class MobSDK
{
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
