/*
 * Hosts the home carousel: onCreate either sends the user elsewhere and finishes, or seeds the
 * retained HomeViewModel from intent extras and builds a HomeCarouselPresenter and a
 * BottomNavUiPresenter that share that model. createIntent turns a Target into extras, which
 * onCreate and onNewIntent read back. A Firebase trace kept in the companion starts in onCreate
 * and is stopped by the first call to addHomeFeedTraceAttributes. The carousel presenter must
 * exist before the bottom navigation presenter, which takes it as a constructor argument.
 */
package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import toolbox.sections.SectionsController.SectionState
import toolbox.usage.PageTracker
import toolbox.extensions.getInt
import toolbox.extensions.getString
import toolbox.routing.Routing
import flipboard.activities.AccountLoginActivity
import flipboard.activities.BaseActivity
import flipboard.activities.BaseViewModel
import flipboard.activities.LoginResultCallback
import flipboard.gui.BottomNavUiPresenter
import flipboard.gui.HomeCarouselPresenter
import flipboard.gui.picker.SectionPicker.SectionPickerCallbacks
import flipboard.gui.personal.PersonalSectionsPresenter.PersonalSectionFilter
import flipboard.gui.personal.PersonalSectionsPresenter.SectionFilterType
import flipboard.gui.personal.PersonalSectionsPresenter.SortType
import flipboard.gui.section.Group
import flipboard.gui.section.SectionGroup
import flipboard.model.FeedItem
import flipboard.util.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.IntentHelper

/**
 * Activity for displaying the Home Carousel.
 */
class HomeCarouselActivity : BaseActivity() {

    // Carousel
    private lateinit var homeCarouselPresenter: HomeCarouselPresenter

    /**
     * Lazy, so the provider is queried only on first use; ViewModelProviders returns the same
     * HomeViewModel to the activity across configuration changes.
     */
    private val model by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    /**
     * Destination to open when the carousel is launched.
     */
    sealed class Target {
        /**
         * Open so that CoverStoriesTarget can reuse it with a fixed id; because createIntent tests
         * `is Target.SectionTarget`, a CoverStoriesTarget is also encoded as "section".
         */
        open class SectionTarget(val sectionId: String) : Target()
        class CoverStoriesTarget : SectionTarget("auth/flipboard/coverstories")
        class CreateBoardTarget : Target()

        class ProfileTarget : Target()

        class ActivityTarget : Target()

        class FirstPageTarget : Target()
    }

   /**
    * Lateinit, and onCreate can finish before assigning it, which is why onDestroy and onNewIntent
    * check isInitialized first.
    */
   private lateinit var bottomNavUiPresenter: BottomNavUiPresenter

    companion object {
        /**
         * Held in the companion rather than on the activity, so there is one trace reference per
         * process and each onCreate overwrites it.
         */
        private var homeFeedTrace: Trace? = null

        @JvmStatic
        fun createIntent(context: Context, navFrom: String, target: Target? = null): Intent =
                Intent(context, HomeCarouselActivity::class.java)
                        .apply {
                            putExtra("flipboard_nav_from", navFrom)
                            // With this flag, any activities above an existing instance of this
                            // activity in the task are cleared.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            // CreateBoardTarget gives "create_board", any SectionTarget gives
                            // "section" plus its id, and everything else (including a null target)
                            // gives null.
                            val targetName = when (target) {
                                is Target.CreateBoardTarget -> {
                                    "create_board"
                                }
                                is Target.SectionTarget -> {
                                    putExtra("extra_home_carousel_target_section_id", target.sectionId)
                                    "section"
                                }
                                else -> {
                                    null
                                }
                            }
                            putExtra("extra_home_carousel_target", targetName)
                            // The page index is separate from the target name: ProfileTarget, for
                            // example, stores a null target name and index 3, and a SectionTarget
                            // stores "section" and index 0.
                            putExtra("extra_target_page_index", when (target) {
                                is Target.FirstPageTarget -> 1
                                is Target.ProfileTarget -> 3
                                is Target.ActivityTarget -> 4
                                else -> 0
                            })
                        }

        /**
         * Synchronized on the companion, and the trace is nulled after stopping, so only the first
         * caller adds attributes and stops it; later calls find null and do nothing.
         */
        @Synchronized
        fun addHomeFeedTraceAttributes(addAttributes: Trace.() -> Unit) {
            homeFeedTrace?.run {
                addAttributes()
                stop()
            }
            homeFeedTrace = null
        }
    }

    /**
     * Each of these overrides answers for the base activity by delegating to whichever presenter
     * owns the data.
     */
    override fun getCarouselGroups(): MutableList<Group> = homeCarouselPresenter.groups

    override fun getFeedItems(): MutableList<FeedItem> = bottomNavUiPresenter.items

    override fun getNavTitle(): String = bottomNavUiPresenter.getNavTitle()

    override fun getSection(): Section? = bottomNavUiPresenter.section

    override fun handleBack() {
        onBackPressed()
    }

    override fun getViewModel(): HomeViewModel = model

    override fun refreshContent() {
        super.refreshContent()
        // The base refresh runs first and the carousel refresh afterwards.
        homeCarouselPresenter.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwarded after the base handling so that the presenter receives every result, whatever
        // the request code.
        homeCarouselPresenter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Started before super.onCreate so the measured time includes the base activity's setup.
        homeFeedTrace = FirebasePerformance.startTrace("Time to home feed content")

        super.onCreate(savedInstanceState)
        // Falls back to "unknown" so the login flow always gets a source string.
        val navFrom = intent.getStringExtra("flipboard_nav_from") ?: "unknown"

        if (FlipboardManager.instance.shouldLeaveHomeCarousel()) {

            if (FlipboardManager.instance.isLoginRequired()) {
                AccountLoginActivity.start(this, false, false, navFrom, LoginResultCallback())
            } else {
                // The flag is written before the launch intent is started, so the next screen can
                // already read it.
                FlipboardManager.instance.sharedPreferences.edit().putBoolean("show_firstlaunch_smartlink_message", true).apply()
                val launchIntent = IntentHelper.createLaunchIntent(this)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // Copies all of this intent's extras, so any target and navigation source travel
                // on to the launched screen.
                launchIntent.putExtras(intent)
                startActivity(launchIntent)
            }
            // Finishing and returning here leaves both presenters unassigned, and none of the
            // setup below runs.
            finish()
            return
        }

        setNavVisible(true)


        // The block runs only on the model's first initialization; after a configuration change,
        // the retained page index and target are not overwritten from the intent.
        model.initialize {
            pageIndex = intent.getInt("extra_target_page_index", 0)
            targetName = intent.getString("extra_home_carousel_target")
            targetSectionId = intent.getString("extra_home_carousel_target_section_id")
        }

        // The saved state is passed in so that the carousel can restore what saveState wrote.
        homeCarouselPresenter = HomeCarouselPresenter(this, model, savedInstanceState = savedInstanceState)
        bottomNavUiPresenter = BottomNavUiPresenter(this, model, homeCarouselPresenter)

        setContentView(bottomNavUiPresenter.getRootView())

        // Marks content as not yet loaded while the presenters start filling it.
        contentLoaded = false

        // A visible bottom sheet consumes the back press before the bottom navigation does
        addBackPressedListener {
            if (bottomSheetLayout.isShowingSheet()) {
                bottomSheetLayout.dismissSheet()
                true
            } else {
                bottomNavUiPresenter.handleBack()
            }
        }

        // A widget launch also routes straight to cover stories, on top of opening the carousel.
        if (intent.getString("launch_from") == "widget") {
            val uri = "auth/flipboard/coverstories"
            Routing.route(intent, uri, null, null)
        }
        val refreshScheduler = FlipboardManager.instance.refreshScheduler
        // Refreshes only when the scheduler reports that a refresh is due at the current time.
        if (refreshScheduler.shouldRefresh(System.currentTimeMillis())) {
            refreshScheduler.refresh(null)
        }
        PageTracker.track(this, "home_carousel")
    }

    override fun onDestroy() {
        if (this::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.release()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Defaults to page 0 when the extra is absent; navFrom may be null.
        val targetPageIndex = intent.getInt("extra_target_page_index", 0)
        val navFrom = intent.getString("flipboard_nav_from")
        if (this::bottomNavUiPresenter.isInitialized) {
            bottomNavUiPresenter.handleNavIntent(targetPageIndex, navFrom)
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.track(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        homeCarouselPresenter.saveState(outState)
    }


    /**
     * View model that retains the carousel state.
     */
    class HomeViewModel : BaseViewModel(), SectionState, PersonalSectionFilter, SectionPickerCallbacks {
        override fun setRefreshing(isRefreshing: Boolean) {
            refreshing = isRefreshing
        }

        override fun isRefreshing(): Boolean = refreshing

        override fun isSelectionMode(): Boolean = selectionMode

        override fun getSectionNames(): Map<Section, String> = sectionNames

        override fun getSectionEnabled(): Map<Section, Boolean> = sectionEnabled

        override fun getSortType(): SortType = sortType

        override fun getPageSource(): String = pageSource

        override fun getFilter(): SectionFilterType = filter

        override fun getSectionGroups(): Map<Section, SectionGroup> = sectionGroups


        /**
         * Kept in the model so the refresh state survives a configuration change.
         */
        private var refreshing = false
        var targetName: String? = null
        var targetSectionId: String? = null
        var pageIndex = 0
        private var selectionMode = false
        /**
         * Stored and returned as a raw int without interpretation.
         */
        private var sortOrder = 0
        private var initialized = false
        /**
         * The getters return these same mutable maps typed as read-only Map, so callers see later
         * changes made through the model.
         */
        private val sectionGroups = mutableMapOf<Section, SectionGroup>()
        private var pageSource = "home_carousel"
        private var sectionEnabled = mutableMapOf<Section, Boolean>()
        private var sectionNames = mutableMapOf<Section, String>()
        private var filter = SectionFilterType.ALL
        /**
         * Empty until a search query is set.
         */
        private var searchQuery: CharSequence = ""
        private var sortType = SortType.USER_DEFINED

        // Runs the initialization only once per view model instance
        fun initialize(initialization: HomeViewModel.() -> Unit) {
            // The flag is set before the block runs, so a nested initialize call from inside the
            // block does nothing.
            if (!initialized) {
                initialized = true
                this.initialization()
            }
        }

        /**
         * The setters here only store the value; the getters above read the same fields back.
         */
        override fun setFilter(f: SectionFilterType) {
            filter = f
        }

        override fun setSelectionMode(selectionMode: Boolean) {
            this.selectionMode = selectionMode
        }

        override fun setSearchQuery(query: CharSequence) {
            this.searchQuery = query
        }

        override fun getSearchQuery(): CharSequence = searchQuery

        override fun setSortType(sortType: SortType) {
            this.sortType = sortType
        }

        override fun getSortOrder(): Int = sortOrder

        override fun setSortOrder(sortOrder: Int) {
            this.sortOrder = sortOrder
        }
    }
}
