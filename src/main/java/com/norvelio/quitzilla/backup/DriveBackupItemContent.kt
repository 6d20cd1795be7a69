/*
 * Renders one row of a lazy list: index selects a DriveBackupItem from items, and the row shows
 * its displayName in textPrimaryColor with a text style taken from z1_2. The row is clickable, and
 * a click calls onBackupSelected with the item's fileId. The click handler is cached in the
 * composer and rebuilt when onBackupSelected or the item changes. The row's node is then emitted
 * through L, q or t, the x2_2 updates and w.
 */
package com.norvelio.quitzilla.backup

import Q0.g_2
import Y.b5_2
import Y.z1_2
import c0.B_2
import c0.m_2
import c0.q_2
import c0.x2_2
import o1.i_2
import r.F_2
import r0.k_2
import r0.o_2
import x.J0_2
import x.V0_2
import x.Z0_2
import x.b1_2
import z.e_2

class DriveBackupItemContent(
    private val items: List<DriveBackupItem>,
    private val onBackupSelected: (String) -> Unit,
    private val textPrimaryColor: Long
) : Function4<e_2, Int, q_2, Int, Unit> {

    override fun invoke(itemScope: e_2, index: Int, composer: q_2, changed: Int) {
        var changed = changed
        // Bits 6 record the scope's state (4 changed, 2 not) and bits 48 record the index's state
        // (32 or 16), each only when the caller left them clear.
        if ((changed and 6) == 0) {
            changed = changed or if (composer.V(itemScope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            changed = changed or if (composer.c(index)) 32 else 16
        }
        // The first argument is false only for the pattern 146 = 128 + 16 + 2, for example
        // incoming 128 with both checks false. Any other pattern makes it true: a changed index
        // gives 128 + 32 + 2, and 162 and 147 = 130.
        if (composer.p((changed and 147) != 146, changed and 1)) {
            if (B_2.j()) {
                B_2.n(
                    802480018,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // items[index] throws if index is out of range. The handler below captures this
            // backup, which is why backup is one of the values checked.
            val backup = items[index]
            composer.W(-1313738350)
            val fillWidthModifier =
                b1_2.h(o_2.a_5, 0.0f, 1, null as Any?)
            composer.W(1620193024)
            // Checking backup as well as the callback means a different item at the same index
            // rebuilds the handler, so a reused row cannot pass on an old fileId.
            val shouldUpdate = composer.V(this.onBackupSelected) or composer.V(backup)
            var onClick = composer.E()
            if (shouldUpdate || onClick == q_2.a.a()) {
                onClick = {
                    this.onBackupSelected(backup.fileId)
                }
                composer.u(onClick)
            }
            composer.Q()
            val clickableModifier = F_2.p(
                fillWidthModifier,
                false,
                null,
                null,
                null,
                onClick as Function0<Unit>,
                15,
                null as Any?
            )
            val paddedModifier = J0_2.n(clickableModifier, i_2.n(8))
            val verticalAlignment = r0.e_2.a.i()
            val measurePolicy = V0_2.b(x.i_2.a.j(), verticalAlignment, composer, 48)
            val compositeKeyHash = m_2.b(composer, 0).hashCode()
            val localMap = composer.s()
            val materializedModifier = k_2.f(composer, paddedModifier)
            val nodeFactory = g_2.c_4
            val constructor = nodeFactory.b()
            // Emit the row's layout node, creating it or reusing the existing one
            if (composer.l() == null) {
                m_2.d()
            }
            composer.L()
            // composer.g() chooses between q(constructor), which receives the node factory's
            // constructor, and t(). The x2_2 updates below run on either path.
            if (composer.g()) {
                composer.q(constructor)
            } else {
                composer.t()
            }
            // materializedModifier was computed from paddedModifier before the node was emitted
            // and is set last, after the measure policy, the local map, the key hash and the a()
            // entry.
            val updater = x2_2.c(composer)
            x2_2.i(
                updater,
                measurePolicy,
                nodeFactory.f()
            )
            x2_2.i(
                updater,
                localMap,
                nodeFactory.h()
            )
            x2_2.e(
                updater,
                compositeKeyHash,
                nodeFactory.c()
            )
            x2_2.g(
                updater,
                nodeFactory.a()
            )
            x2_2.i(
                updater,
                materializedModifier,
                nodeFactory.g()
            )
            val rowScope = Z0_2.a
            val displayName = backup.displayName
            val theme = z1_2.a
            b5_2.o(
                displayName,
                null,
                this.textPrimaryColor,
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
                theme.e(composer, z1_2.b).c(),
                composer,
                0,
                0,
                131066
            )
            // w() pairs with L() above, and the following Q() closes the W(-1313738350) group
            // opened before the modifiers, keeping the group calls balanced.
            composer.w()
            composer.Q()
            if (B_2.j()) {
                B_2.m()
            }
        } else {
            composer.N()
        }
    }
}
