package utils

import android.view.HapticFeedbackConstants
import android.view.View

object ViewUtils {
    @JvmStatic
    fun performSuccessFeedback(view: View?) = view?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)

    @JvmStatic
    fun performErrorFeedback(view: View?) = view?.performHapticFeedback(HapticFeedbackConstants.REJECT)

    /** A short shrink and grow that acknowledges a tap. */
    @JvmStatic
    fun pulse(view: View) {
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(100) }
    }

    @JvmStatic
    fun show(view: View) { view.visibility = View.VISIBLE }

    @JvmStatic
    fun hide(view: View) { view.visibility = View.GONE }
}
