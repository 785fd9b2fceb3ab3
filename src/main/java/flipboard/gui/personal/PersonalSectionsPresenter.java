package flipboard.gui.personal;

import flipboard.gui.section.SectionGroup;
import flipboard.service.Section;

import java.util.Map;

/**
 * Lists the user's own sections.
 */
public class PersonalSectionsPresenter {
    public enum SectionFilterType {
        ALL
    }

    public enum SortType {
        USER_DEFINED
    }

    /**
     * How the list is filtered, searched and sorted, and the group each section is in.
     */
    public interface PersonalSectionFilter {
        SectionFilterType getFilter();

        void setFilter(SectionFilterType filter);

        CharSequence getSearchQuery();

        void setSearchQuery(CharSequence query);

        SortType getSortType();

        void setSortType(SortType sortType);

        int getSortOrder();

        void setSortOrder(int sortOrder);

        Map<Section, SectionGroup> getSectionGroups();
    }
}
