package utils

import android.view.HapticFeedbackConstants
import android.view.View

object ViewUtils {
    @JvmStatic
    fun performSuccessFeedback(view: View?) = view?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)

    @JvmStatic
    fun performErrorFeedback(view: View?) = view?.performHapticFeedback(HapticFeedbackConstants.REJECT)
}
