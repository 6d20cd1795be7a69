/*
 * Draws the accept label of a restore confirmation: a string from resource 2131951661 is passed to
 * b5_2.o in accentColor. The call has the same shape as RestoreConfirmCancelText and differs only
 * in the resource and the color field. buttonScope is received but not read.
 */
package com.norvelio.quitzilla.backup

import V0.e_2
import Y.b5_2
import c0.B_2
import c0.q_2
import x.Y0_2

internal class RestoreConfirmAcceptText(
    private val accentColor: Long
) : Function3<Y0_2, q_2, Int, Unit> {

    override fun invoke(buttonScope: Y0_2, composer: q_2, changed: Int) {
        // Mask 17 covers bits 16 and 1. For example, changed 16 with composer.k() true skips to
        // composer.N(), while changed 17 or 0 always runs the body.
        if ((changed and 17) != 16 || !composer.k()) {
            if (B_2.j()) {
                B_2.n(
                    1034884970,
                    changed,
                    -1,
                    "com.norvelio.quitzilla.backup.RestoreConfirmDialog.<anonymous>.<anonymous> (BackupScreen.kt:450)"
                )
            }
            // accentColor is the only styling argument that is set; every other slot gets null, 0,
            // 0L or false.
            b5_2.o(
                e_2.a(2131951661, composer, 6),
                null,
                this.accentColor,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                0,
                0,
                262138
            )
            if (B_2.j()) {
                B_2.m()
            }
        } else {
            composer.N()
        }
    }
}
