/*
 * Builds a horizontal strip of tabs, one per user section, above a vertical list of the selected
 * section's item titles, and show rebuilds both when the selection changes or a section finishes
 * updating. loadGroups wraps each user section in a group and observes it. release removes those
 * observers, and loadGroups calls it first, so no section is observed twice. The selected index is
 * saved in a bundle; otherwise it comes from the model's target, which may instead open a sheet
 * for creating a board. Tapping an item opens an album or starts the detail screen for a result,
 * and that result hands back a page counter.
 */
package flipboard.gui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import core.R
import core.toolbox.Observer
import flipboard.activities.DetailActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.section.Group
import flipboard.gui.section.SectionGroup
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.SocialHelper

/**
 * The carousel: a row of the user's sections, and the items of the one selected.
 */
class HomeCarouselPresenter(
    private val activity: HomeCarouselActivity,
    private val model: HomeCarouselActivity.HomeViewModel,
    savedInstanceState: Bundle?
) {
    /**
     * Rebuilt by loadGroups in the order of the user's sections; position indexes into it.
     */
    val groups: MutableList<Group> = mutableListOf()

    /** Index of the group showing. */
    private var position = 0

    /**
     * Null when position is out of range, such as -1 when indexOf finds nothing, or any index into
     * an empty list; show then lists no items.
     */
    val currentSection: Section?
        get() = groups.getOrNull(position)?.section

    private val tabs = LinearLayout(activity)
    private val items = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val view = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(HorizontalScrollView(activity).apply { addView(tabs) })
        addView(ScrollView(activity).apply { addView(items) })
    }

    /**
     * Only the end of an update redraws; every other section message is ignored.
     */
    private val observer = Observer<Section, Section.Message, Any> { _, message, _ ->
        if (message == Section.Message.END_UPDATE) {
            FlipboardManager.instance.post { show() }
        }
    }

    init {
        // Groups must exist before a target section's index can be looked up.
        loadGroups()
        if (savedInstanceState != null) {
            // A saved position takes precedence over the model's target, so recreation neither
            // reopens the create sheet nor moves the selection.
            position = savedInstanceState.getInt(STATE_POSITION)
        } else when (model.targetName) {
            "section" -> model.targetSectionId?.let { position = indexOf(it, null) }
            "create_board" -> showCreateBoard()
        }
        // Shown after onCreate, which clears contentLoaded, so content loaded before still counts as first shown.
        FlipboardManager.instance.post { show() }
    }

    private fun select(index: Int) {
        position = index
        show()
    }

    /** Takes up sections the user added since. */
    fun refresh() {
        // Rebuilds groups from the user's current sections, observes them again, and redraws with
        // the same position index.
        loadGroups()
        show()
    }

    /** Pages flipped since the last ad, as the detail screen hands it back with result code 3. */
    var pagesSinceLastAd = 0
        private set

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other result codes and a null intent leave the counter as it is; a missing extra falls
        // back to the current value.
        if (resultCode == 3 && data != null) {
            pagesSinceLastAd = data.getIntExtra("pages_since_last_ad", pagesSinceLastAd)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putInt(STATE_POSITION, position)
    }

    fun release() {
        groups.forEach { it.section.removeObserver(observer) }
    }

    private fun loadGroups() {
        // Drops the previous groups' observers before clearing them, so each section has this
        // observer once.
        release()
        groups.clear()
        FlipboardManager.instance.user.sections.mapTo(groups) { SectionGroup(it) }
        groups.forEach { it.section.addObserver(observer) }
    }

    /** The index of the section's group, adding the section for the user when missing. */
    private fun indexOf(sectionId: String, title: String?): Int {
        val user = FlipboardManager.instance.user
        // A section the user lacks is added with only its id and title, and groups are rebuilt so
        // the search below finds it; if no group matches, the result is -1.
        if (user.findSectionById(sectionId) == null) {
            user.addSection(Section(sectionId, title, null, null, null, false))
            loadGroups()
        }
        return groups.indexOfFirst { it.section.sectionId == sectionId }
    }

    private fun showCreateBoard() {
        val name = EditText(activity).apply { setHint(R.string.board_name) }
        val create = Button(activity).apply { setText(R.string.create_board) }
        create.setOnClickListener {
            val title = name.text.toString().trim()
            // Blank names do nothing and leave the sheet open; the name Travel selects the section
            // with id board/Travel, adding it when missing, and asks for a refresh of it.
            if (title.isNotEmpty()) {
                activity.bottomSheetLayout.dismissSheet()
                select(indexOf("board/$title", title))
                FlipboardManager.instance.refreshScheduler.refresh(currentSection)
            }
        }
        activity.bottomSheetLayout.showSheet(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(create)
        })
    }

    private fun show() {
        tabs.removeAllViews()
        groups.forEachIndexed { index, group ->
            tabs.addView(TextView(activity).apply {
                text = group.section.title
                // Only the tab at position is marked selected; all others are cleared on each
                // rebuild.
                isSelected = index == position
                setPadding(24, 16, 24, 16)
                setOnClickListener { select(index) }
            })
        }
        items.removeAllViews()
        // Empty when no section is selected, so only the tabs are drawn.
        val shown = currentSection?.items.orEmpty()
        shown.forEach { item ->
            items.addView(TextView(activity).apply {
                text = item.title
                setOnClickListener {
                    // Albums open through the social helper; other items start the detail screen
                    // with the section id, item id and page counter, and its result returns
                    // through handleActivityResult.
                    if (item.isAlbum) {
                        SocialHelper.openAlbum(item, activity, model.pageSource)
                    } else {
                        activity.startActivityForResult(Intent(activity, DetailActivity::class.java)
                                .putExtra("extra_section_id", currentSection?.sectionId)
                                .putExtra("extra_current_item", item.id)
                                .putExtra("pages_since_last_ad", pagesSinceLastAd)
                                .putExtra("opened_from_section", true), REQUEST_DETAIL)
                    }
                }
            })
        }
        // Only the first show that has items sets contentLoaded and adds the item count to the
        // home feed trace; later shows skip this while the flag stays set.
        if (shown.isNotEmpty() && !activity.contentLoaded) {
            activity.contentLoaded = true
            HomeCarouselActivity.addHomeFeedTraceAttributes { putAttribute("items", shown.size.toString()) }
        }
    }

    companion object {
        private const val STATE_POSITION = "carousel_position"
        private const val REQUEST_DETAIL = 1
    }
}
