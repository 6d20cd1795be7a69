/*
 * Draws the cancel label of a restore confirmation: a string from resource 2131951701 is passed to
 * b5_2.o in textSecondaryColor. The call has the same shape as RestoreConfirmAcceptText and
 * differs only in the resource and the color field. buttonScope is received but not read.
 */
package com.norvelio.quitzilla.backup

import V0.e_2
import Y.b5_2
import c0.B_2
import c0.q_2
import x.Y0_2

internal class RestoreConfirmCancelText(
    private val textSecondaryColor: Long
) : Function3<Y0_2, q_2, Int, Unit> {

    override fun invoke(buttonScope: Y0_2, composer: q_2, changed: Int) {
        // Mask 17 covers bits 16 and 1. For example, changed 16 with composer.k() true skips to
        // composer.N(), while changed 1 (1 and 17 = 1) always draws the label.
        if ((changed and 17) != 16 || !composer.k()) {
            if (B_2.j()) {
                B_2.n(
                    -1015523928,
                    changed,
                    -1,
                    "com.norvelio.quitzilla.backup.RestoreConfirmDialog.<anonymous>.<anonymous> (BackupScreen.kt:455)"
                )
            }
            // textSecondaryColor is the only styling argument that is set; every other slot gets
            // null, 0, 0L or false.
            b5_2.o(
                e_2.a(2131951701, composer, 6),
                null,
                this.textSecondaryColor,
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
