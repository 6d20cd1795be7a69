package com.norvelio.quitzilla.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import c.setContent
import c0.MutableIntState
import c0.mutableIntStateOf
import c0.remember
import com.norvelio.quitzilla.activities.BaseActivity
import f4.AppEvent
import f4.Scaffold
import o.AnimatedContent
import o.fadeIn
import o.fadeOut
import o.slideInHorizontally
import o.slideOutHorizontally
import o.togetherWith
import p.L_2
import p.tween
import r0.Modifier
import x.fillMaxWidth
import Y.Surface
import Y.MaterialTheme
import z4.BackButton
import z4.NextButton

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
                // remember keeps the step only across recompositions; if the activity is
                // recreated, the flow restarts at step 0.
                val step: MutableIntState = remember { mutableIntStateOf(0) }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Reading the value here and passing it as targetState makes every step change
                    // run the transition below.
                    val stepValue = step.intValue
                    AnimatedContent(
                        targetState = stepValue,
                        // both directions slide by a third of the width while fading
                        transitionSpec = {
                            val fadeSpec = tween<Float>(durationMillis = 400, easing = L_2.m())
                            slideInHorizontally(animationSpec = tween(durationMillis = 400, easing = L_2.m())) { it / 3 } + fadeIn(
                                animationSpec = fadeSpec
                            ) togetherWith slideOutHorizontally(animationSpec = tween(durationMillis = 400, easing = L_2.m())) { -it / 3 } + fadeOut(
                                animationSpec = fadeSpec
                            )
                        },
                        label = "post_purchase_transition"
                    ) { target ->
                        when (target) {
                            // Moving to 1 is the only step change, so the flow never returns to
                            // step 0.
                            0 -> {
                                // step 0: advance to step 1
                                NextButton { step.intValue = 1 }
                            }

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
     * Events received while this screen is shown are ignored.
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
            // No task flag is added, so the context is expected to be an Activity; Android may
            // refuse this start from other contexts.
            val intent = Intent(context, ActivityAfterOnboardingPurchase::class.java)
            context.startActivity(intent)
        }
    }
}
