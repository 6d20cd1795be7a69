/*
 * Lays out content inside the given padding: J0_2.l applies the padding to a base modifier, two
 * click handlers are cached in the composer, and all of it goes with isPremium and
 * onPremiumRequired to BackupScreenContent. The backup handler vibrates the view and calls
 * onToggleBackupSheet(true), and the restore handler does the same with
 * onToggleRestoreSheet(true). Each handler sits in its own W…Q pair and is rebuilt only when the
 * view or its own callback changes.
 */
package com.norvelio.quitzilla.backup

import android.view.View
import c0.B_2
import util.ViewUtils
import x.J0_2
import x.M0_2

internal class BackupPaddedContent(
    private val view: View,
    private val onToggleBackupSheet: (Boolean) -> Unit,
    private val onToggleRestoreSheet: (Boolean) -> Unit,
    private val isPremium: Boolean,
    private val onPremiumRequired: () -> Unit
) : Function3<M0_2, c0.q_2, Int, Unit> {

    override fun invoke(padding: M0_2, composer: c0.q_2, changed: Int) {
        var changed = changed
        // Record whether the padding changed since the last composition
        if ((changed and 6) == 0) {
            // If the caller left bits 6 clear, the padding's state is recorded here: 4 when
            // composer.V(padding) reports a change, otherwise 2.
            changed = changed or if (composer.V(padding)) 4 else 2
        }
        // For example, incoming 16 with V false becomes 18, and 18 and 19 = 18, so only then does
        // composer.k() decide. Incoming 0 becomes 2 and always runs the body.
        if ((changed and 19) != 18 || !composer.k()) {
            if (B_2.j()) {
                B_2.n(
                    -842714045,
                    changed,
                    -1,
                    "com.norvelio.quitzilla.backup.BackupScreen.<anonymous> (BackupScreen.kt:107)"
                )
            }
            val paddedModifier = J0_2.l(r0.o_2.a_5, padding)
            composer.W(1125415111)
            // The non-short-circuit or runs both checks, and they cover exactly what onBackupClick
            // captures.
            val shouldUpdate = composer.G(this.view) or composer.V(this.onToggleBackupSheet)
            var onBackupClick = composer.E()
            if (shouldUpdate || onBackupClick == c0.q_2.a.a()) {
                onBackupClick = {
                    ViewUtils.vibrateToggle(this.view)
                    this.onToggleBackupSheet(true)
                }
                composer.u(onBackupClick)
            }
            composer.Q()
            // A second W…Q group with a different key wraps the restore handler, mirroring the one
            // above.
            composer.W(1125419080)
            val shouldUpdate2 = composer.G(this.view) or composer.V(this.onToggleRestoreSheet)
            var onRestoreClick = composer.E()
            if (shouldUpdate2 || onRestoreClick == c0.q_2.a.a()) {
                onRestoreClick = {
                    ViewUtils.vibrateToggle(this.view)
                    this.onToggleRestoreSheet(true)
                }
                composer.u(onRestoreClick)
            }
            composer.Q()
            // isPremium and onPremiumRequired are forwarded untouched; this class only builds the
            // modifier and the two handlers.
            BackupScreenContent(
                paddedModifier,
                onBackupClick as Function0<Unit>,
                onRestoreClick as Function0<Unit>,
                this.isPremium,
                this.onPremiumRequired,
                composer,
                0,
                0
            )
            if (B_2.j()) {
                B_2.m()
            }
        } else {
            composer.N()
        }
    }
}
