/*
 * Runs the home screen: a collapsible sidebar of tab rows beside a container whose content
 * switches between cached tab fragments. onCreate binds the views, builds one sidebar row per
 * gridItems entry, registers the button and focus listeners, and launches the startup coroutines.
 * onResume and onPause start and stop the Handler-posted refresh runnables. setSidebarExpanded
 * animates the sidebar width, the logo size and margin, the row labels and the content offset
 * together. It is driven by the first D-pad press, edge swipes, back presses and a 6-second
 * auto-collapse timer that touches restart. showTab swaps tab fragments through one transaction,
 * keeping fragmentCache and currentTab in step.
 */
package com.draralia.magicstv.ui

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.draralia.magicstv.App
import com.draralia.magicstv.R
import com.draralia.magicstv.data.AppNotification
import com.draralia.magicstv.data.Prefs

import focus.SidebarFocusListener

import hooks.PauseHooks

import app.home.BaseActivity
import app.home.DnsStatusTask
import app.home.FocusLabelListener
import app.home.GlobalFocusListener
import app.home.HomeMenuCheck
import app.home.InitialLoadTask
import app.home.LoadNotificationsTask
import app.home.NavButtonClickListener
import app.home.SidebarItem
import app.home.SidebarItemClickListener
import app.home.SidebarRefreshRunnable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tasks.TimedRunnable

import tv.TvFragment

import views.ViewRunnable

import app.vod.AnimeFragment
import app.vod.ExploreFragment
import app.vod.FeaturedFragment
import app.vod.KidsFragment
import app.vod.MovieDetailHost
import app.vod.SeriesFragment

/**
 * Most state is public and mutable, and the helper listener and task objects receive this activity
 * as a constructor argument.
 */
class HomeActivity : BaseActivity() {

    // ── Views ─────────────────────────────────────────────────────────────────
    lateinit var sidebar      : LinearLayout
    lateinit var sidebarItems : LinearLayout
    lateinit var sidebarLogo  : ImageView
    lateinit var headerText   : TextView

    // ── Sidebar state ─────────────────────────────────────────────────────────
    @JvmField var sidebarExpanded = false
    /**
     * Both widths are in dp and are multiplied by density in setSidebarExpanded; at density 2.0
     * they give 144px collapsed and 480px expanded.
     */
    val collapsedWidth get() = 72
    val expandedWidth  get() = 240
    /**
     * Main-thread handler that carries autoCollapseTask and sidebarRefreshTask.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // ── Data model ────────────────────────────────────────────────────────────
    val allGridItems = listOf(
        SidebarItem("tv",       R.drawable.ic_sidebar_tv,       R.string.tab_tv),
        SidebarItem("featured", R.drawable.ic_sidebar_featured, R.string.tab_featured),
        SidebarItem("movies",   R.drawable.ic_sidebar_movie,    R.string.tab_movies),
        SidebarItem("series",   R.drawable.ic_sidebar_series,   R.string.tab_series),
        SidebarItem("kids",     R.drawable.ic_sidebar_kids,     R.string.tab_kids),
        SidebarItem("anime",    R.drawable.ic_sidebar_anime,    R.string.tab_anime),
        SidebarItem("explore",  R.drawable.ic_sidebar_explore,  R.string.tab_explore),
    )

    /**
     * Starts as the full list; populateSidebar builds exactly one row per entry, so assigning a
     * new list and rebuilding changes the visible rows.
     */
    var gridItems = allGridItems

    // ── Auto-collapse ─────────────────────────────────────────────────────────
    val autoCollapseTask = Runnable { setSidebarExpanded(false) }
    /**
     * Set to "tv" only on a fresh start and left null after recreation from saved state.
     */
    var startTab: String? = null

    // ── Unified input tracking ────────────────────────────────────────────────
    var lastInputWasTouch   = false

    /**
     * Raw screen coordinates recorded on ACTION_DOWN and compared against ACTION_UP to detect
     * horizontal swipes.
     */
    var touchStartX  = 0f
    var touchStartY  = 0f
    /**
     * True only between a DOWN and its UP or CANCEL, so an UP whose DOWN was never seen is
     * ignored.
     */
    var touchTracking = false

    /**
     * Once true, D-pad keys pass through normally; onResume resets it so the first key press after
     * returning opens the sidebar again.
     */
    var keyNavigating = false

    // ── Fragment caching ─────────────────────────────────────────────────────
    val fragmentCache = mutableMapOf<String, Fragment>()
    /**
     * Tag of the fragment now shown; null until the first showTab or until a restore finds a
     * visible fragment.
     */
    var currentTab: String? = null

    // ── Notifications ─────────────────────────────────────────────────────────
    var notifications: List<AppNotification> = emptyList()

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // These lateinit views must be assigned before populateSidebar or setSidebarExpanded touch
        // them.
        sidebar      = findViewById(R.id.sidebar)
        sidebarItems = findViewById(R.id.sidebarItems)
        sidebarLogo  = findViewById(R.id.sidebarLogo)
        headerText   = findViewById(R.id.headerText)

        val contentRoot = findViewById<View>(R.id.contentRoot)
        // The runnable is queued on the view rather than run inline; a layout without contentRoot
        // simply skips it.
        contentRoot?.post(ViewRunnable(contentRoot, 1))

        populateSidebar()

        // All nav buttons share one listener class, and the integer tells the buttons apart.
        findViewById<View>(R.id.nav_home)?.setOnClickListener(NavButtonClickListener(this, 0))
        findViewById<View>(R.id.nav_live)?.setOnClickListener(NavButtonClickListener(this, 1))
        findViewById<View>(R.id.nav_dns)?.setOnClickListener(NavButtonClickListener(this, 2))
        findViewById<View>(R.id.nav_multiview)?.setOnClickListener(NavButtonClickListener(this, 3))
        findViewById<View>(R.id.nav_vpn)?.setOnClickListener(NavButtonClickListener(this, 4))
        findViewById<View>(R.id.nav_settings)?.setOnClickListener(NavButtonClickListener(this, 5))
        findViewById<View>(R.id.nav_multiscreen)?.setOnClickListener(NavButtonClickListener(this, 6))

        // Launched in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch(block = LoadNotificationsTask(this))

        // Focused nav button shows its label in the hint text
        val navHint = findViewById<TextView>(R.id.navHint)
        // One pair per nav button; the VPN label is a literal rather than a string resource.
        val navLabels = listOf(
            R.id.nav_live        to getString(R.string.nav_label_live),
            R.id.nav_dns         to getString(R.string.nav_label_dns),
            R.id.nav_multiview   to getString(R.string.nav_label_multiview),
            R.id.nav_home        to getString(R.string.nav_label_home),
            R.id.nav_vpn         to "VPN",
            R.id.nav_settings    to getString(R.string.nav_label_settings),
            R.id.nav_multiscreen to getString(R.string.nav_label_multiscreen),
        )
        for ((id, label) in navLabels) {
            // Each button gets its own listener holding the shared hint view and its own label.
            findViewById<View>(id)?.onFocusChangeListener = FocusLabelListener(navHint, 0, label)
        }

        // A global focus listener on the content root sees focus moves anywhere in the window, not
        // only on the nav buttons.
        findViewById<View>(android.R.id.content)
            .viewTreeObserver.addOnGlobalFocusChangeListener(GlobalFocusListener(0, this))

        // Only on a fresh start. When the activity is recreated from saved state, no tab is opened
        // here; the restored tab fragments are cached again and the shown one is the current tab.
        if (savedInstanceState == null) {
            startTab = "tv"
            showTab("tv")
        } else supportFragmentManager.fragments.forEach { f ->
            f.tag?.let { fragmentCache[it] = f; if (!f.isHidden) currentTab = it }
        }

        // The initial load runs on the IO dispatcher, while the menu check uses the scope's
        // default main-thread dispatcher.
        lifecycleScope.launch(Dispatchers.IO, block = InitialLoadTask(this))
        lifecycleScope.launch(block = HomeMenuCheck(this))
    }

    override fun onResume() {
        super.onResume()
        // Resetting this means the next D-pad press after returning is consumed again to reopen
        // the sidebar.
        keyNavigating = false
        mainHandler.post(sidebarRefreshTask)
        // Removing before posting keeps at most one badgeRefreshTask queued, even after repeated
        // resumes.
        pollHandler.removeCallbacks(badgeRefreshTask)
        pollHandler.post(badgeRefreshTask)

        // Server status on every resume
        findViewById<View>(R.id.nav_dns)?.let { btn ->
            val prefs = Prefs.get(this)
            val dnsId = prefs.getInt("dns_id", 0)
            // A missing dns_id reads as 0, so an unset or non-positive id hides the status button
            // and starts no check.
            if (dnsId <= 0) { btn.visibility = View.GONE; return@let }
            lifecycleScope.launch(block = DnsStatusTask(dnsId, btn))
        }
    }

    override fun onPause() {
        super.onPause()
        // Both pending runnables are dropped so that no refresh runs while the activity is paused.
        mainHandler.removeCallbacks(sidebarRefreshTask)
        pollHandler.removeCallbacks(badgeRefreshTask)
        // runCatching swallows any exception from the hook, so pause handling always finishes.
        runCatching { PauseHooks.onActivityPaused(this) }
    }

    /**
     * Initialized at construction, before onCreate or onResume post it.
     */
    val sidebarRefreshTask: Runnable =
        SidebarRefreshRunnable(this, 0)

    val pollHandler = Handler(Looper.getMainLooper())
    val pollIntervalMs = 5000L
    val badgeRefreshTask: Runnable =
        SidebarRefreshRunnable(this, 1)

    override fun onBackPressed() {
        // Back first collapses an open sidebar; only a back press with the sidebar closed asks
        // whether to exit.
        if (sidebarExpanded) {
            setSidebarExpanded(false)
            return
        }

        // The positive button runs the default back handling; the negative button only dismisses
        // the dialog.
        MaterialAlertDialogBuilder(this, R.style.MagicDialog)
            .setTitle(R.string.dialog_exit_title)
            .setMessage(R.string.dialog_exit_message)
            .setPositiveButton(R.string.dialog_exit_confirm) { _, _ ->
                super.onBackPressed()
            }
            .setNegativeButton(R.string.dialog_exit_cancel, null)
            .show()
    }

    // ── Sidebar builder ───────────────────────────────────────────────────────

    fun populateSidebar() {
        // The rows are inflated without being attached, then added explicitly below.
        val inflater = LayoutInflater.from(this)
        // Clear the old rows first so that rebuilding from gridItems never duplicates them.
        sidebarItems.removeAllViews()

        // The index is used only to single out the first row.
        gridItems.forEachIndexed { index, item ->
            val row = inflater.inflate(R.layout.item_sidebar_row, sidebarItems, false)

            row.findViewById<ImageView>(R.id.ivSidebarIcon).setImageResource(item.iconRes)
            row.findViewById<TextView>(R.id.tvSidebarLabel).setText(item.labelRes)

            // Each row's listener holds its own SidebarItem, so a click knows which entry it
            // belongs to.
            row.setOnClickListener(SidebarItemClickListener(this, 2, item))

            row.onFocusChangeListener = SidebarFocusListener(2, this)

            // Pressing right from any row moves focus to the content anchor instead of searching
            // geometrically.
            row.nextFocusRightId = R.id.contentFocusAnchor
            sidebarItems.addView(row)

            // Only the first row gets a posted runnable, queued after the row has been added.
            if (index == 0) row.post(ViewRunnable(row, 2))
        }
    }

    /**
     * The instance form delegates to the static companion version.
     */
    fun updateNotificationBadge() = updateNotificationBadge(this)

    companion object {
        @JvmStatic
        fun updateNotificationBadge(activity: HomeActivity) {
            // Layouts without a badge view return silently.
            val badge = activity.findViewById<TextView>(R.id.notificationBadge) ?: return
            val readIds = Prefs.notifReadIds(activity)
            // Counts notifications whose id is not in the read set; with 12 notifications and 2
            // read, unread is 10 and the badge shows "9+", while 0 hides it.
            val unread = activity.notifications.count { it.id !in readIds }
            if (unread <= 0) {
                badge.visibility = View.GONE
            } else {
                badge.visibility = View.VISIBLE
                badge.text = if (unread > 9) "9+" else unread.toString()
            }
        }

        @JvmStatic
        fun setItemLabel(label: TextView, text: String, textColor: Int, icon: String) {
            // The icon and text are joined by two spaces, so icon "A" and text "B" give "A  B".
            label.text = "$icon  $text"
            label.setTextColor(textColor)
        }
    }

    fun hideLoadingView() {
        // Without appLogo this returns early and the fragment container's visibility is left
        // unchanged.
        val logo = findViewById<ImageView>(R.id.appLogo) ?: return
        logo.clearAnimation()
        logo.visibility = View.GONE
        findViewById<View>(R.id.fragmentContainer).visibility = View.VISIBLE
    }

    fun setSidebarExpanded(expand: Boolean) {
        // A call that matches the current state does nothing, so running animations are not
        // restarted.
        if (sidebarExpanded == expand) return
        sidebarExpanded = expand
        // Collapsing cancels any pending auto-collapse; expanding leaves scheduling to the touch
        // paths.
        if (!expand) mainHandler.removeCallbacks(autoCollapseTask)

        val d = resources.displayMetrics.density

        // Width — start from the actual current width
        val fromW = sidebar.width.takeIf { it > 0 } ?: (collapsedWidth * d).toInt()
        // The start width falls back to the collapsed width before the first layout, when width is
        // 0; at density 1.5 the expanded target is 360px.
        val toW   = ((if (expand) expandedWidth else collapsedWidth) * d).toInt()
        // Each frame writes the animated width into the layout params and requests a new layout.
        ValueAnimator.ofInt(fromW, toW).apply {
            duration = 240
            interpolator = DecelerateInterpolator()
            addUpdateListener { sidebar.layoutParams.width = it.animatedValue as Int; sidebar.requestLayout() }
            start()
        }

        // Logo size — animate from its current size to collapsed (72dp) or expanded (160dp) width
        val collW = (collapsedWidth * d).toInt(); val expW = (160 * d).toInt()
        // Heights keep a 1.64 width-to-height ratio; at density 1.0 the logo is 72x43 collapsed
        // and 160x97 expanded.
        val collH = (collW / 1.64f).toInt(); val expH = (expW / 1.64f).toInt()
        // Starting from the logo's current size lets an expand interrupted by a collapse continue
        // smoothly from where it is.
        val fromCurW  = sidebarLogo.width.takeIf { it > 0 } ?: collW
        val fromCurH  = sidebarLogo.height.takeIf { it > 0 } ?: collH
        val toLogoW   = if (expand) expW   else collW
        val toLogoH   = if (expand) expH   else collH

        // Top margin — collapsed 90dp → expanded 8dp
        val collapsedMT = (90 * d).toInt()
        val expandedMT  = (8  * d).toInt()
        // The cast requires sidebarLogo to sit inside a LinearLayout.
        val logoLp = sidebarLogo.layoutParams as LinearLayout.LayoutParams
        val fromMT = logoLp.topMargin
        val toMT   = if (expand) expandedMT else collapsedMT

        // The image is swapped at the start, and FIT_XY stretches it to fill the animated bounds.
        sidebarLogo.setImageResource(if (expand) R.drawable.logo_wide else R.drawable.logo_square)
        sidebarLogo.scaleType = ImageView.ScaleType.FIT_XY
        // One fraction from 0 to 1 drives width, height and margin linearly; at f = 0.5, a width
        // going from 72 to 160 is 116.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 240
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val f = it.animatedValue as Float
                val lp = sidebarLogo.layoutParams
                lp.width  = (fromCurW + (toLogoW - fromCurW) * f).toInt()
                lp.height = (fromCurH + (toLogoH - fromCurH) * f).toInt()
                (lp as LinearLayout.LayoutParams).topMargin =
                    (fromMT + (toMT - fromMT) * f).toInt()
                sidebarLogo.requestLayout()
            }
            start()
        }

        // Labels
        for (i in 0 until sidebarItems.childCount) {
            // Rows without a label view are skipped.
            val label = sidebarItems.getChildAt(i)
                .findViewById<TextView>(R.id.tvSidebarLabel) ?: continue
            // Labels fade in over 220 ms when expanding, and fade out over 140 ms before being set
            // to GONE.
            if (expand) {
                label.visibility = View.VISIBLE
                label.alpha = 0f
                label.animate().alpha(1f).setDuration(220).start()
            } else {
                label.animate().alpha(0f).setDuration(140)
                    .withEndAction { label.visibility = View.GONE }.start()
            }
        }

        // Nudge content to match sidebar edge
        findViewById<View>(R.id.contentRoot).animate()
            .translationX(if (expand) (expandedWidth - collapsedWidth) * d else 0f)
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    // ── Input handling ────────────────────────────────────────────────────────

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Any key press marks the latest input as non-touch.
        if (event.action == KeyEvent.ACTION_DOWN) lastInputWasTouch = false

        // Only the ACTION_DOWN of the listed keys is intercepted, and only while keyNavigating is
        // false; all other keys and every key-up pass through.
        if (!keyNavigating && event.action == KeyEvent.ACTION_DOWN) {
            val key = event.keyCode
            if (key == KeyEvent.KEYCODE_DPAD_UP    || key == KeyEvent.KEYCODE_DPAD_DOWN ||
                key == KeyEvent.KEYCODE_DPAD_LEFT  || key == KeyEvent.KEYCODE_DPAD_RIGHT||
                key == KeyEvent.KEYCODE_DPAD_CENTER|| key == KeyEvent.KEYCODE_ENTER) {
                // Consume the first D-pad/Enter press: clear focus and open the sidebar
                keyNavigating = true
                // Focus is cleared before the sidebar opens, and the posted runnable then works on
                // the first row's group.
                currentFocus?.clearFocus()
                val group = findViewById<ViewGroup>(R.id.sidebarItems)
                setSidebarExpanded(true)
                group?.getChildAt(0)?.post(TimedRunnable(18, group))
                // Returning true swallows this first press, so it neither moves focus nor triggers
                // a click.
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Set on every touch event, moves included.
        lastInputWasTouch = true

        // While the sidebar is open, any touch restarts the 6-second timer; removing it first
        // keeps only one pending.
        if (sidebarExpanded) {
            mainHandler.removeCallbacks(autoCollapseTask)
            mainHandler.postDelayed(autoCollapseTask, 6000)
        }

        // A swipe must cover more than four times the system touch slop.
        val touchSlop = ViewConfiguration.get(this).scaledTouchSlop

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX   = ev.rawX
                touchStartY   = ev.rawY
                touchTracking = true
            }
            MotionEvent.ACTION_UP -> {
                if (touchTracking) {
                    val dx = ev.rawX - touchStartX
                    val dy = ev.rawY - touchStartY
                    // The open swipe must start within 80dp of the left edge; at density 2.0 with
                    // a 16px slop, that means DOWN at x < 160 and dx > 64 with |dy| < |dx|.
                    val edgeThreshold = 80 * resources.displayMetrics.density
                    when {
                        !sidebarExpanded && dx > touchSlop * 4
                                && Math.abs(dy) < Math.abs(dx)
                                && touchStartX < edgeThreshold -> {
                            setSidebarExpanded(true)
                            mainHandler.removeCallbacks(autoCollapseTask)
                            mainHandler.postDelayed(autoCollapseTask, 6000)
                        }
                        // A closing swipe may start anywhere on the screen.
                        sidebarExpanded && dx < -touchSlop * 4
                                && Math.abs(dy) < Math.abs(dx) -> {
                            setSidebarExpanded(false)
                        }
                    }
                }
                touchTracking = false
            }
            MotionEvent.ACTION_CANCEL -> touchTracking = false
        }

        // The event is always forwarded, so these gestures are observed but never consumed.
        return super.dispatchTouchEvent(ev)
    }

    // ── Tab navigation ────────────────────────────────────────────────────────

    fun showTab(tab: String) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        // Hide the previous tab, or remove it from the cache when App.releaseInactiveTabs is set
        currentTab?.let { prev ->
            if (prev != tab) fragmentCache[prev]?.takeIf { it.isAdded }?.let {
                // With releaseInactiveTabs, the previous fragment is removed and dropped from the
                // cache, so the next visit creates a new instance.
                if (App.releaseInactiveTabs) {
                    ft.remove(it)
                    fragmentCache.remove(prev)
                } else {
                    ft.hide(it)
                }
            }
        }

        val existing   = fragmentCache[tab]
        // There are three cases: an added fragment is shown, a cached but detached one is re-added
        // under its tag, and otherwise a new one is created.
        val isAlreadyAdded = existing?.isAdded == true

        // Show the cached fragment or create a fresh one
        when {
            isAlreadyAdded -> ft.show(existing!!)
            existing != null -> ft.add(R.id.fragmentContainer, existing, tab)
            else -> {
                // An unknown tab returns before the commit, so the hide of the previous tab is
                // never applied and currentTab stays unchanged.
                val f = when (tab) {
                    "tv"       -> TvFragment()
                    "featured" -> FeaturedFragment()
                    "movies"   -> MovieDetailHost()
                    "series"   -> SeriesFragment()
                    "kids"     -> KidsFragment()
                    "anime"    -> AnimeFragment()
                    "explore"  -> ExploreFragment()
                    else       -> return
                }
                // The tag equals the tab key, which lets onCreate find restored fragments by tag.
                fragmentCache[tab] = f
                ft.add(R.id.fragmentContainer, f, tab)
            }
        }

        // The synchronous commit makes isAdded and currentTab accurate at once, and allowing state
        // loss lets it run even after state has been saved.
        ft.commitNowAllowingStateLoss()
        currentTab = tab

        // The loading view is hidden here only when an already-added fragment is re-shown.
        if (isAlreadyAdded) hideLoadingView()
    }
}
