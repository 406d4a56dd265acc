// Stand-in for the support library's ActivityCompat (served only as an AAR): hands on to the platform.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {
    /**
     * Unlike the support library, there is no null check throwing IllegalArgumentException here;
     * it relies on Context.checkSelfPermission, added in API 23.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
