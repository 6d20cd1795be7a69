/*
 * Shows a two-step Compose screen, opened through the companion start function. One remembered
 * integer holds the current step, and AnimatedContent is keyed on it. When that integer changes
 * from 0 to 1, the next control is replaced by the back control with a slide-and-fade transition.
 * Tapping the step-1 control finishes the activity, and app events are ignored.
 */
package com.norvelio.quitzilla.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import com.norvelio.quitzilla.activities.BaseActivity
import core.AppEvent
import core.Scaffold
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import paywall.BackButton
import paywall.NextButton

/**
 * Compose screen with a two-step animated flow.
 *
 * Launch it via [ActivityAfterOnboardingPurchase.start].
 */
class ActivityAfterOnboardingPurchase : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Scaffold {
                // The step starts at 0. It is held with remember, so it lives only as long as this
                // composition and starts again at 0 if the activity is recreated.
                val step: MutableIntState = remember { mutableIntStateOf(0) }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Reading intValue here makes this content recompose when the step changes,
                    // which gives AnimatedContent its new target.
                    val stepValue = step.intValue
                    // For a 900px-wide container, the incoming content starts 300px to the right
                    // and the outgoing content ends 300px to the left, both over 400 ms. The same
                    // spec is used whatever the direction.
                    AnimatedContent(
                        targetState = stepValue,
                        // both directions slide by a third of the width while fading
                        transitionSpec = {
                            val fadeSpec = tween<Float>(durationMillis = 400, easing = FastOutSlowInEasing)
                            slideInHorizontally(animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)) { it / 3 } + fadeIn(
                                animationSpec = fadeSpec
                            ) togetherWith slideOutHorizontally(animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)) { -it / 3 } + fadeOut(
                                animationSpec = fadeSpec
                            )
                        },
                        label = "post_purchase_transition"
                    ) { target ->
                        when (target) {
                            0 -> {
                                // step 0: advance to step 1
                                NextButton { step.intValue = 1 }
                            }

                            // Only steps 0 and 1 are ever set, and any other value renders
                            // nothing.
                            1 -> {
                                // step 1: close the screen
                                BackButton { finish() }
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This screen does not react to any AppEvent.
     */
    override fun onAppEvent(event: AppEvent) {
    }

    companion object {
        /**
         * Utility to start the After Onboarding Purchase screen.
         *
         * @param context Context used to start the activity.
         */
        fun start(context: Context) {
            // The explicit intent carries no extras or flags, so the screen needs no input.
            val intent = Intent(context, ActivityAfterOnboardingPurchase::class.java)
            context.startActivity(intent)
        }
    }
}
