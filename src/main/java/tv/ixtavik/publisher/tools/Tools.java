/*
 * Pixel sizes from the context's display metrics, and dp converted to pixels.
 */
package tv.ixtavik.publisher.tools;

import android.content.Context;

/**
 * Screen sizes and unit conversion.
 */
public class Tools {
    public static int gainScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int gainScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
