/*
 * Draws a title text: a string from resource 2131951684 is passed to b5_2.o with textPrimaryColor
 * and the value L_2.B.b(). The body is bypassed for composer.N() when changed and 3 equals 2 and
 * composer.k() is true; for example, changed 3 always draws.
 */
package com.norvelio.quitzilla.backup

import V0.e_2
import Y.b5_2
import c0.B_2
import c0.q_2
import e1.L_2

internal class BackupTitleContent(
    private val textPrimaryColor: Long
) : Function2<q_2, Int, Unit> {

    override fun invoke(composer: q_2, changed: Int) {
        // Skipped only when the inputs are unchanged and the composer allows skipping
        if ((changed and 3) != 2 || !composer.k()) {
            if (B_2.j()) {
                B_2.n(
                    441932978,
                    changed,
                    -1,
                    "com.norvelio.quitzilla.backup.BackupScreen.<anonymous>.<anonymous> (BackupScreen.kt:85)"
                )
            }
            // Apart from the text, textPrimaryColor and L_2.B.b(), every styling slot gets null,
            // 0, 0L or false.
            b5_2.o(
                e_2.a(2131951684, composer, 6),
                null,
                this.textPrimaryColor,
                null,
                0L,
                null,
                L_2.B.b(),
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
                1572864,
                0,
                262074
            )
            if (B_2.j()) {
                B_2.m()
            }
        } else {
            composer.N()
        }
    }
}
