/*
 * Checks that every public field of drawable holds the id of a drawable resource whose entry name
 * equals the field name and that loads to a non-null Drawable.
 */
package d.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableTest {
    @Test
    public void everyConstantNamesItsOwnDrawable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Field[] fields = drawable.class.getFields();
        // The exact count makes the test fail whenever a field is added or removed until this
        // number is updated.
        assertEquals(150, fields.length);
        for (Field f : fields) {
            int id = f.getInt(null);
            assertEquals(f.getName(), "drawable", res.getResourceTypeName(id));
            assertEquals(f.getName(), res.getResourceEntryName(id));
            assertNotNull(f.getName(), res.getDrawable(id, null));
        }
    }
}
