/*
 * Shows the user's list of addictions, loaded through a CursorLoader from the addiction content
 * URI and passed to AddictionListAdapter. The adapter's menu callbacks (delete, color, icon,
 * rename, share, drag) lead here, where they open dialogs or write to AddictionTable. The color
 * and icon pickers call back into this class, which saves the row and starts a one-time widget
 * counter refresh. Screens started through addictionLauncher return to
 * showInterstitialAfterResult. binding must be inflated before the setup helpers run, and the
 * adapter must exist before the loader, started in onResume, delivers rows.
 */
package com.norvelio.quitzilla.activities

import android.database.Cursor
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.norvelio.quitzilla.premium.ActivityPremium
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.addiction.ui2.AddictionListAdapter
import app.addiction.ui2.AddictionMenuListener
import consent.ConsentManager
import contract.AddictionContract
import app.ui.binding.ActivityMainBinding
import app.dialogs.ColorPickerDialog
import app.dialogs.IconPickerDialog
import app.dialogs.RenameAddictionDialog
import app.dialogs.ShareDialog
import events.PremiumRequestEvent
import app.helpers.QuoteProvider
import helpers.RatingHelper
import listeners.AppBarStateChangeListener
import app.addiction.Addiction
import rater.AppSession
import rater.RaterView
import app.reminders.AlarmScheduler
import utils.AddictionTimer
import dragdrop.DragStartListener
import touch.ItemTouchHelperCallback
import app.helpers.DeviceUtils
import utils.ViewUtils
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.ads.AdBanner
import com.norvelio.quitzilla.ads.AdInterstitial
import com.norvelio.quitzilla.workers.WorkerWidgetCounterUpdate
import com.norvelio.quitzilla.workers.WorkerWidgetQuotesUpdate
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityMain : BaseActivity(),
        LoaderManager.LoaderCallbacks<Cursor>,
        AddictionMenuListener,
        ColorPickerDialog.OnColorSelectedListener,
        IconPickerDialog.OnIconSelectedListener,
        DragStartListener {

    private lateinit var binding: ActivityMainBinding
    private lateinit var touchHelperCallback: ItemTouchHelperCallback
    private lateinit var mItemTouchHelper: ItemTouchHelper
    private lateinit var adapter: AddictionListAdapter

    /**
     * Holds the last deleted row so the snackbar's undo can insert it again; each delete
     * overwrites it, so undo restores the most recent deletion.
     */
    private var deletedAddiction: Addiction? = null
    /**
     * Lazy, so the interstitial is built on first use: in the consent callback, a premium event or
     * an activity result.
     */
    private val adInterstitial by lazy { AdInterstitial(this, this) }

    /**
     * Registered in a property initializer so it exists before the activity is started, as the
     * Activity Result API requires. The result itself is not read; any return only triggers the
     * interstitial.
     */
    private val addictionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        showInterstitialAfterResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        setupListeners()
        setupRecyclerView()
        animateQuoteTexts()
        startWidgetUpdates()

        // The quote alarm is scheduled only while the addiction timer reports it is running.
        if (AddictionTimer(this).isRunning)
            AlarmScheduler.scheduleQuoteAlarm(this, true)

        // A non-null bundle means the activity is being recreated, so the session launch is
        // counted only on a fresh start.
        if (savedInstanceState == null)
            AppSession.getInstance(this).onLaunch()

        // Setup rater banner
        setupRaterBanner()

        // Ads
        ConsentManager.requestConsent(this) {
            // Runs only once the consent request calls back. Premium state is passed to both the
            // banner and the interstitial, and the !! throws if the layout has no adContainer.
            AdBanner(this, "QSqAO8D", false, this).loadAd(
                findViewById<FrameLayout>(R.id.adContainer)!!,
                isPremium()
            )

            adInterstitial.loadAd(isPremium())
        }

    }

    /**
     * Update widgets on launch
     */
    private fun startWidgetUpdates() = lifecycleScope.launch {
        FirebaseCrashlytics.getInstance().log("Start updating widgets on launch")
        // The delays add up, so the one-time counter update starts about 5 s after launch, the
        // periodic work about 13 s and the quotes update about 25 s. Because the coroutine runs in
        // lifecycleScope, steps not yet reached are cancelled if the activity is destroyed.
        delay(5000)

        WorkerWidgetCounterUpdate.startOneTimeWork(applicationContext)

        delay(8000)
        WorkerWidgetCounterUpdate.startPeriodicWork(applicationContext, 30)

        delay(12000)
        WorkerWidgetQuotesUpdate.startOneTimeWork(applicationContext)
    }

    /**
     * On delete clicked
     */
    override fun onDelete(addiction: Addiction) {
        // Stored before the row is deleted so the undo action has something to insert back.
        deletedAddiction = addiction
        Snackbar.make(
            binding.mainCoordinator,
            R.string.msg_item_deleted, Snackbar.LENGTH_LONG).setAction(R.string.button_undo) { v -> onUndoClicked(v) }.show()
        Addiction.AddictionTable.deleteAddiction(this@ActivityMain, addiction.id)

    }


    override fun onColor(addiction: Addiction) {
        ColorPickerDialog(this, this, addiction.id).show()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val cursorLoader = CursorLoader(this)
        cursorLoader.uri = AddictionContract.CONTENT_URI
        // Rows arrive in ascending positionInTheList order, which is the order the adapter
        // receives them in.
        cursorLoader.sortOrder = "positionInTheList ASC"
        return cursorLoader
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is chosen from premium state at the moment it is inflated.
        if (isPremium()) {
            menuInflater.inflate(R.menu.menu_main_pro, menu)
        } else {
            menuInflater.inflate(R.menu.menu_main, menu)
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PremiumRequestEvent) {
        // Premium state is checked again inside the callback, so the premium screen opens only if
        // the user is still not premium after the ad.
        adInterstitial.showInterstitial(isPremium()) {
            if (!isPremium()) {
                ActivityPremium.start(this@ActivityMain)
            }
        }
    }


    override fun onItemClick(addiction: Addiction) {
        ActivityOverview.start(this, addiction, addictionLauncher)
    }


    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // A null result takes the empty branch. Any non-null list, even an empty one, takes the
        // first branch and keeps the label shown.
        val addictions = Addiction.AddictionTable.readAll(data)
        if (addictions != null) {
            adapter.setAddictions(addictions)
            ViewUtils.show(binding.listLabel)
        } else {
            ViewUtils.hide(binding.listLabel)
            adapter.setAddictions(ArrayList())
            ContextCompat.getDrawable(this, R.drawable.ic_state_empty_addictions)?.let {
                binding.emptyState.setCompoundDrawablesWithIntrinsicBounds(null, it, null, null)
            }
            // Registers the empty view only in the null branch, then updateEmptyState below runs
            // for both branches.
            binding.recyclerAddictions.setEmptyView(binding.emptyState)
        }
        binding.recyclerAddictions.updateEmptyState()
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                ActivityPreferences.start(this, addictionLauncher)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                return true
            }

            R.id.action_getPremium -> {
                ActivityPremium.start(this)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                return true
            }

            R.id.action_share_quote -> {
                QuoteProvider.shareQuote(this, QuoteProvider.getDailyQuote(this))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows an interstitial when an activity started with the launcher returns
     */
    private fun showInterstitialAfterResult(result: ActivityResult) {
        // The activity result is ignored; every return through the launcher only attempts an
        // interstitial.
        adInterstitial.showInterstitial(isPremium())
    }


    private fun onUndoClicked(v: View) {
        // deletedAddiction is set in onDelete before the snackbar is shown, so the undo action
        // always has a value to insert.
        Addiction.AddictionTable.insertAddiction(this, deletedAddiction)
    }


    override fun onStart() {
        super.onStart()
        // Registration is tied to onStart/onStop, so PremiumRequestEvent is handled only while the
        // activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume with id 1; LoaderManager reuses an existing loader with that id
        // instead of creating a new one.
        supportLoaderManager.initLoader(1, null, this)
    }

    override fun onColorSelected(addictionId: Long, color: Int) {
        // Reads the current row by id, changes only the color and writes it back. The widget
        // refresh then picks up the new value.
        val addiction = Addiction.AddictionTable.getAddiction(this, addictionId)
        addiction.color = color
        Addiction.AddictionTable.updateAddiction(this, addiction)
        WorkerWidgetCounterUpdate.startOneTimeWork(this)
    }

    override fun onRename(addiction: Addiction) {
        RenameAddictionDialog(this, addiction).show()
    }

    override fun onIcon(addiction: Addiction) {
        IconPickerDialog(this, this, addiction.id).show()
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Uses the helper attached in setupRecyclerView, so dragging works only after that setup
        // has run.
        mItemTouchHelper.startDrag(viewHolder)
    }

    override fun onShare(addiction: Addiction) {
        val dialog = ShareDialog.newInstance(addiction)
        dialog.show(supportFragmentManager, dialog.tag)
    }

    override fun onIconSelected(addictionId: Long, icon: Int) {
        // Same flow as onColorSelected but for the icon field.
        val addiction = Addiction.AddictionTable.getAddiction(this, addictionId)
        addiction.icon = icon
        Addiction.AddictionTable.updateAddiction(this, addiction)
        WorkerWidgetCounterUpdate.startOneTimeWork(this)
    }

    /**
     * Set text for quote and author
     */
    private fun animateQuoteTexts() {
        // The returned array holds the quote text at index 0 and the author at index 1.
        val quotes = QuoteProvider.getDailyQuote(this)
        binding.quote.text = quotes[0]
        binding.author.text = quotes[1]
        val animation1 = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right)
        animation1.interpolator = DecelerateInterpolator()
        animation1.duration = 600
        binding.quote.startAnimation(animation1)
        val animation2 = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_left)
        animation2.interpolator = DecelerateInterpolator()
        animation2.duration = 600
        binding.author.startAnimation(animation2)
    }

    private fun setupRecyclerView() {
        // LayoutManager
        val layoutManager = if (DeviceUtils.isTablet(this) && DeviceUtils.isLandscape(this)) {
            GridLayoutManager(this, 2)
        } else {
            LinearLayoutManager(this)
        }
        binding.recyclerAddictions.layoutManager = layoutManager

        // Adapter
        adapter = AddictionListAdapter(this, this, this, isPremium())
        // The touch callback wraps the adapter so it can pass drag events to it. The helper is
        // attached to the RecyclerView before the adapter is set.
        touchHelperCallback = ItemTouchHelperCallback(adapter)
        mItemTouchHelper = ItemTouchHelper(touchHelperCallback)
        mItemTouchHelper.attachToRecyclerView(binding.recyclerAddictions)
        binding.recyclerAddictions.adapter = adapter
    }

    private fun setupListeners() {
        binding.fab.setOnClickListener { onAddClicked(it) }
        // Shows or hides the fab as the app bar state changes
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: Int) {
                // State 2 hides the fab and states 1 and 3 show it. Any other value leaves it as
                // it is.
                when (state) {
                    1 -> ViewUtils.show(binding.fab)
                    2 -> ViewUtils.hide(binding.fab)
                    3 -> ViewUtils.show(binding.fab)
                }
            }
        })
    }


    /**
     * Set up & handle rater banner
     */
    private fun setupRaterBanner() {
        // Returns before building anything when the session says the rater should not appear, so
        // the container keeps its layout state.
        if (!AppSession.getInstance(this).shouldShowRater()) {
            return
        }
        // Each of the three actions hides the container first. The first then opens the store, the
        // second sends feedback and the third only dismisses.
        val raterView = RaterView(this).apply {
            setListeners({
                ViewUtils.hide(binding.raterContainer)
                RatingHelper.openStore(this@ActivityMain)
            }, {
                ViewUtils.hide(binding.raterContainer)
                RatingHelper.sendFeedback(this@ActivityMain, getString(R.string.app_name))
            }, {
                ViewUtils.hide(binding.raterContainer)
            })
        }
        // Clearing first keeps a second call from stacking a duplicate rater view.
        binding.raterContainer.removeAllViews()
        binding.raterContainer.addView(raterView)
        ViewUtils.show(binding.raterContainer)
    }

    private fun onAddClicked(v: View) {
        if (isPremium()) {
            ActivityAddictionCreation.launch(this, addictionLauncher)
        } else {
            // Free users may keep at most two entries. With 2 saved, the check passes, so a toast
            // and the premium screen appear instead of creation. With 1 saved, creation is
            // launched.
            val addictionCount = Addiction.AddictionTable.count(this)
            if (addictionCount >= 2) {
                Toast.makeText(this, R.string.msg_max_addictions, Toast.LENGTH_SHORT).show()
                ActivityPremium.start(this)
            } else {
                ActivityAddictionCreation.launch(this, addictionLauncher)
            }
        }
    }
}
