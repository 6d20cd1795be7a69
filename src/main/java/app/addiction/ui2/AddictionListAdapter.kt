/*
 * Shows the addictions as a reorderable list of cards, each with a name, icon, arc progress and a
 * live elapsed-time text. setAddictions fills the adapter's own list, and onBindViewHolder passes
 * each row's item through bindItem to AddictionViewHolder.bind. bind reads the quit date, draws
 * the progress and restarts that row's one-second ticker on the row's Handler. Touching the move
 * button down starts a drag through dragStartListener, onItemMove swaps entries as the row moves,
 * and updatePositions then saves every index. Card clicks and popup menu choices go to
 * itemMenuListener with the item at the row's current adapterPosition.
 */
package app.addiction.ui2

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.addiction.Addiction
import app.helpers.AddictionHelper
import com.norvelio.quitzilla.R
import com.norvelio.quitzilla.premium.ActivityPremium
import com.norvelio.quitzilla.views.PopupAnchorButton
import com.norvelio.quitzilla.views.arc_progress.ArcProgress
import com.norvelio.quitzilla.views.arc_progress.ArcProgressUtils
import menus.MenuIconHelper
import utils.AddictionTimer
import utils.TimeFormatter
import dragdrop.DragStartListener
import dragdrop.ItemTouchHelperAdapter
import java.util.ArrayList
import java.util.Collections

class AddictionListAdapter(private val context: Context, private val itemMenuListener: AddictionMenuListener,
                           private val dragStartListener: DragStartListener, private val isPro: Boolean) :
        RecyclerView.Adapter<AddictionListAdapter.AddictionViewHolder>(),
        ItemTouchHelperAdapter {

    /**
     * Only the elements of the list given to setAddictions are added here, so swaps from
     * onItemMove change this list and not the caller's.
     */
    private var items: MutableList<Addiction> = ArrayList()

    override fun onItemDismiss(position: Int) {

    }

    /**
     * Swaps just the two entries and reports the move. For example, moving from 0 to 1 turns [A,
     * B, C] into [B, A, C]. It returns true for every call, so every move is accepted.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    // Stores the current order of the list after a drag
    override fun updatePositions() {
        // Every item gets its index and one table update, whether its place changed or not. After
        // the swap above, B stores 0, A stores 1 and C stores 2.
        for (i in items.indices) {
            val item = items[i]
            item.positionInTheList = i
            Addiction.AddictionTable.updatePositionInList(context, item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * position must lie in 0 until items.size, because items is indexed directly.
     */
    fun bindItem(holder: AddictionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddictionViewHolder {
        return AddictionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_addiction, parent, false), dragStartListener)
    }

    /**
     * notifyDataSetChanged rebinds each visible row, so each one restarts its ticker with the quit
     * date read at that moment.
     */
    fun setAddictions(addictions: List<Addiction>) {
        items.clear()
        items.addAll(addictions)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AddictionViewHolder, position: Int) {
        bindItem(holder, position)
    }

    inner class AddictionViewHolder(itemView: View, private val dragStartListener: DragStartListener) :
            RecyclerView.ViewHolder(itemView) {

        /**
         * The non-null assertions make holder creation throw if item_addiction lacks any of these
         * ids.
         */
        private val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)!!
        private val timeView: TextView = itemView.findViewById<TextView>(R.id.tv_time)!!
        private val menuButton: PopupAnchorButton = itemView.findViewById<PopupAnchorButton>(R.id.btn_cardMenu)!!
        private val cardView: CardView = itemView.findViewById<CardView>(R.id.addictionCard)!!
        private val progressView: ArcProgress = itemView.findViewById<ArcProgress>(R.id.arc_progress)!!
        private val moveButton: AppCompatImageButton = itemView.findViewById<AppCompatImageButton>(R.id.btn_move)!!
        /**
         * A Handler made without a looper uses the looper of the thread that creates it. Holders
         * are made in onCreateViewHolder, so the ticks can update this row's views.
         */
        private val handler: Handler = Handler()
        // The tick of the bound item, started again when the row comes back to the window.
        private var ticker: Runnable? = null
        /**
         * Holds whether the card hint was dismissed, and is read both when the holder is created
         * and on card clicks.
         */
        private val discoverHintState: AddictionTimer = AddictionTimer(context)

        init {
            playDiscoverAnimation()
            setupCardClick()
            setupMenuClick()
            // A row off the window stops ticking, so a detached list or a closed screen keeps no
            // timer; a row that comes back ticks again.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Pending callbacks are removed before the post, so only one self-reposting
                    // chain runs per row, and the text refreshes at once.
                    ticker?.let { handler.removeCallbacksAndMessages(null); handler.post(it) }
                }

                override fun onViewDetachedFromWindow(v: View) = handler.removeCallbacksAndMessages(null)
            })
        }

        private fun setupCardClick() {
            cardView.setOnClickListener {
                onCardClick()
            }
        }

        private fun onCardClick() {
            // A row being removed or not yet laid out has no position, so the click is ignored
            // instead of indexing items.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            itemMenuListener.onItemClick(items[adapterPosition])
            // The first card click records the hint as shown and stops this card's animation, so
            // playDiscoverAnimation does not start it again in later holders.
            if (!discoverHintState.isHintShown()) {
                discoverHintState.setHintShown(true)
                cardView.clearAnimation()
            }
        }

        private fun setupMenuClick() {
            menuButton.setOnClickListener {
                onMenuClick(it)
            }
        }


        private fun onMenuClick(anchor: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The menu resource depends only on isPro, which is fixed for the adapter's lifetime.
            val menuLayout = if (isPro) {
                R.menu.menu_item_addiction_pro
            } else {
                R.menu.menu_item_addiction
            }
            val popupMenu = PopupMenu(context, anchor)
            popupMenu.menuInflater.inflate(menuLayout, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener {
                onMenuItemClick(it)
            }
            MenuIconHelper.showIcons(popupMenu)
            popupMenu.show()
        }

        private fun onMenuItemClick(item: MenuItem): Boolean {
            // The position is checked again because the list may have changed while the popup was
            // open.
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            val addiction = items[adapterPosition]
            when (item.itemId) {
                R.id.menu_popup_changeColor -> {
                    // A color change reaches the listener only when isPro; otherwise the premium
                    // screen is started instead.
                    if (isPro) {
                        itemMenuListener.onColor(addiction)
                    } else {
                        ActivityPremium.start(context)
                    }
                }
                R.id.menu_popup_changeIcon -> itemMenuListener.onIcon(addiction)
                R.id.menu_popup_remove -> itemMenuListener.onDelete(addiction)
                R.id.menu_popup_rename -> itemMenuListener.onRename(addiction)
                R.id.menu_popup_share -> itemMenuListener.onShare(addiction)
                else -> return false
            }

            // Returns true only for the five handled ids and false for any other.
            return true
        }

        // Animates the card as a hint while there is a single addiction and the hint was not yet dismissed
        private fun playDiscoverAnimation() {
            // The table count is queried each time a holder is created, so the hint plays only
            // while exactly one addiction is stored.
            if (!discoverHintState.isHintShown() && Addiction.AddictionTable.count(context) == 1) {
                val anim = AnimationUtils.loadAnimation(context, R.anim.addiction_discover_card_animation)
                cardView.startAnimation(anim)
            }
        }


        private fun startTimer(dateFrom: Long) {
            handler.removeCallbacksAndMessages(null)
            val runnable = object : Runnable {
                override fun run() {
                    // Math.abs gives the distance from the quit date in either direction. For
                    // example, a quit date 90,000 ms ago gives a diff of 90000.
                    val diff = Math.abs(dateFrom - System.currentTimeMillis())
                    timeView.text = TimeFormatter.format(context, diff, TimeFormatter.WITH_SECONDS)
                    // Reposts itself every 1000 ms, so the text keeps ticking until the next bind
                    // clears the handler or the row leaves the window.
                    handler.postDelayed(this, 1000)
                }
            }
            // Stored so the attach listener can restart this same runnable after the row returns
            // to the window.
            ticker = runnable
            handler.post(runnable)
        }

        private fun onMoveTouch(view: View, event: MotionEvent): Boolean {
            // Only ACTION_DOWN starts the drag and consumes the event; every other action returns
            // false.
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragStartListener.onStartDrag(this)
                    true
                }
                else -> false
            }
        }

        /**
         * The quit date comes from the table by addiction.id on each bind, not from the Addiction
         * object. The touch listener set here replaces the one from any earlier bind.
         */
        fun bind(addiction: Addiction) {
            nameView.text = addiction.name
            nameView.setCompoundDrawablesWithIntrinsicBounds(AddictionHelper.getIcon(context, addiction.icon), null, null, null)
            val quitDate = Addiction.AddictionTable.getQuitDate(context, addiction.id)
            ArcProgressUtils.display(context, addiction, progressView, quitDate)
            startTimer(quitDate)
            moveButton.setOnTouchListener { v, event ->
                onMoveTouch(v, event)
            }
        }
    }
}
