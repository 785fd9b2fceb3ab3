package flipboard.gui.picker;

import flipboard.service.Section;

import java.util.Map;

/**
 * Picks sections from the user's list.
 */
public class SectionPicker {
    /**
     * The picker's selection state and the names and enabled state it shows for each section.
     */
    public interface SectionPickerCallbacks {
        boolean isSelectionMode();

        void setSelectionMode(boolean selectionMode);

        Map<Section, String> getSectionNames();

        Map<Section, Boolean> getSectionEnabled();

        String getPageSource();
    }
}
