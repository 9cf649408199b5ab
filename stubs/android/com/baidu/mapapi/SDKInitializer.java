// Stand-in for the Baidu map SDK start-up (com.baidu.mapapi.SDKInitializer): no map SDK here; it
// keeps the context and coordinate type it is given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;
    private static CoordType coordType;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
