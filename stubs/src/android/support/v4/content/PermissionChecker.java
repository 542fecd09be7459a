/* Stand-in for the support v4 library's PermissionChecker (not served): hands on to the framework. */
package android.support.v4.content;

import android.content.Context;

public class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
