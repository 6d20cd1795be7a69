/*
 * Turns the app bar's offset callbacks into states, and calls onStateChanged only when the state
 * differs from the last one reported.
 */
package listeners

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** Reports the app bar's state when it changes: 1 expanded, 2 collapsed, 3 in between. */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    /**
     * No state is 0, so the first offset is always reported.
     */
    private var currentState = 0

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> 1
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> 2
            else -> 3
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: Int)
}
