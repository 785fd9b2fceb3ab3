// Stands in for a bottom sheet library's layout under its shrunk names: a frame around the screen's
// content that shows one sheet view at its bottom.
package bottomsheet;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View sheet;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    /** shows the view as the sheet, replacing a showing one */
    public void b(View view) {
        a();
        sheet = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** whether a sheet is showing */
    public boolean c() {
        return sheet != null;
    }

    /** dismisses the showing sheet */
    public void a() {
        if (sheet != null) {
            removeView(sheet);
            sheet = null;
        }
    }
}
