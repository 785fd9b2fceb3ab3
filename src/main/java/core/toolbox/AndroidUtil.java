/*
 * Converts density-independent pixels to whole screen pixels using the display's density factor.
 */
package core.toolbox;

import android.content.Context;

public class AndroidUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
