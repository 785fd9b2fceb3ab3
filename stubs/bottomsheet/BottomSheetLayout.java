// Stands in for a bottom sheet library's layout: a frame around the screen's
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
    public void showSheet(View view) {
        dismissSheet();
        sheet = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** whether a sheet is showing */
    public boolean isShowingSheet() {
        return sheet != null;
    }

    /** dismisses the showing sheet */
    public void dismissSheet() {
        if (sheet != null) {
            removeView(sheet);
            sheet = null;
        }
    }
}
