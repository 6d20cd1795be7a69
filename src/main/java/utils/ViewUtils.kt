/*
 * The object holds no fields, and every helper works on the views passed in. attachEmptyView
 * leaves an observer registered on the adapter that keeps updating both views after the call
 * returns.
 */
package utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView

/** View helpers: the keyboard, showing and hiding, the empty view of a list, and touch feedback. */
object ViewUtils {

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun clearFocusAndHideKeyboard(view: View) {
        // findFocus searches this view and its descendants; focus is cleared before the keyboard
        // is hidden.
        view.findFocus()?.clearFocus()
        hideKeyboard(view)
    }

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        // GONE, unlike INVISIBLE, frees the view's space in the layout.
        view.visibility = View.GONE
    }

    /** Hides a view in a debuggable build only. */
    @JvmStatic
    fun hideIfDebug(view: View) {
        if (view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) hide(view)
    }

    /** Shows emptyView instead of the list while the list's adapter holds no item. */
    @JvmStatic
    fun attachEmptyView(list: RecyclerView, emptyView: View) {
        // Without an adapter nothing is connected, so this must be called after the adapter is
        // set.
        val adapter = list.adapter ?: return
        val update = {
            val empty = adapter.itemCount == 0
            emptyView.visibility = if (empty) View.VISIBLE else View.GONE
            list.visibility = if (empty) View.GONE else View.VISIBLE
        }
        // The observer listens for the three notifications that can change the item count.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = update()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
        })
        // This first call sets the visibility for the items already present.
        update()
    }

    @JvmStatic
    fun performClickFeedback(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * Returns null when the view is null, and otherwise the result of performHapticFeedback.
     */
    @JvmStatic
    fun performSuccessFeedback(view: View?) = view?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)

    @JvmStatic
    fun performErrorFeedback(view: View?) = view?.performHapticFeedback(HapticFeedbackConstants.REJECT)

    /** A short shrink and grow that acknowledges a tap. */
    @JvmStatic
    fun pulse(view: View) {
        // Shrinks the view to 95% in 100 ms, then the end action grows it back to full size in
        // another 100 ms.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(100) }
    }

    @JvmStatic
    fun performDeleteFeedback(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
}
