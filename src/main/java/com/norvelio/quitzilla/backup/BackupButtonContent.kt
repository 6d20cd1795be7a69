/*
 * Builds a clickable element from a composer and a change mask: it caches a click handler in the
 * composer, then passes it to r1_2.e along with a nested lambda that calls v1_2.e with a string
 * resource and textPrimaryColor. A click first calls ViewUtils.vibrateClick on the view, then
 * onBackPressed. When the mask test and composer.k() allow it, the whole body is bypassed in
 * favour of composer.N().
 */
package com.norvelio.quitzilla.backup

import T.a_2
import V0.e_2
import Y.r1_2
import Y.v1_2
import android.view.View
import c0.B_2
import c0.q_2
import k0.n_2
import util.ViewUtils

internal class BackupButtonContent(
    private val view: View,
    private val onBackPressed: () -> Unit,
    private val textPrimaryColor: Long
) : Function2<q_2, Int, Unit> {

    override fun invoke(composer: q_2, changed: Int) {
        // The body runs unless changed and 3 equals 2 and composer.k() is true. For example,
        // changed 2 with k() true goes straight to composer.N(), while changed 3 (3 and 3 = 3)
        // always runs the body.
        if ((changed and 3) != 2 || !composer.k()) {
            // This B_2.n call is paired with the B_2.m call at the end of the body, and each is
            // guarded by its own B_2.j() test.
            if (B_2.j()) {
                B_2.n(
                    424645428,
                    changed,
                    -1,
                    "com.norvelio.quitzilla.backup.BackupScreen.<anonymous>.<anonymous> (BackupScreen.kt:92)"
                )
            }
            composer.W(188463411)
            // Kotlin's or evaluates both sides, so composer.G(view) and composer.V(onBackPressed)
            // both run on every pass. These are exactly the two values the handler below captures.
            val shouldUpdate = composer.G(this.view) or composer.V(this.onBackPressed)
            // Reuse the remembered click handler unless its captured values changed
            var onClick = composer.E()
            // A new handler is built and stored with composer.u only when a captured value changed
            // or E() returned q_2.a.a(). Otherwise the stored instance is reused across passes.
            if (shouldUpdate || onClick == q_2.a.a()) {
                onClick = {
                    ViewUtils.vibrateClick(this.view)
                    this.onBackPressed()
                }
                composer.u(onClick)
            }
            composer.Q()
            // onClick takes its declared type from composer.E(), so it is cast back to Function0
            // for r1_2.e.
            r1_2.e(
                onClick as Function0<Unit>,
                null,
                false,
                null,
                null,
                null,
                n_2.e(
                    -234523310,
                    true,
                    { childComposer: q_2, childChanged: Int ->
                        if ((childChanged and 3) != 2 || !childComposer.k()) {
                            if (B_2.j()) {
                                B_2.n(
                                    -234523310,
                                    childChanged,
                                    -1,
                                    "com.norvelio.quitzilla.backup.BackupScreen.<anonymous>.<anonymous>.<anonymous> (BackupScreen.kt:96)"
                                )
                            }
                            // textPrimaryColor reaches this nested lambda only through the outer
                            // instance's field, so both levels share one color.
                            v1_2.e(
                                U.a_2.a(a_2.a),
                                e_2.a(2131951705, childComposer, 6),
                                null,
                                this.textPrimaryColor,
                                childComposer,
                                0,
                                4
                            )
                            if (B_2.j()) {
                                B_2.m()
                            }
                        } else {
                            childComposer.N()
                        }
                        Unit
                    },
                    composer,
                    54
                ),
                composer,
                1572864,
                62
            )
            if (B_2.j()) {
                B_2.m()
            }
        } else {
            composer.N()
        }
    }
}
