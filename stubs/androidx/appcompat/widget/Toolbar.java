// Stands in for androidx Toolbar, built on android.widget.Toolbar; f_2 is its shrunk menu-item click listener.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

public class Toolbar extends android.widget.Toolbar {
    public interface f_2 {
        boolean onMenuItemClick(MenuItem item);
    }

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuItemClickListener(f_2 listener) {
        setOnMenuItemClickListener(listener == null ? null : listener::onMenuItemClick);
    }
}
