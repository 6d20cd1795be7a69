/*
 * Fills a settings row with four promotional app tiles: on each bind it finds one PromoAppItem per
 * entry in a fixed list, hands that item the entry's icon, name and rating, and sets a click to
 * open the store page for the entry's package name.
 */
package com.norvelio.quitzilla.components

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.norvelio.quitzilla.R
import app.helpers.StoreHelper
import com.norvelio.quitzilla.views.PromoAppItem

class PromoAppPreference : Preference {

    /**
     * One tile: viewId must name a PromoAppItem in this preference's layout, and the other fields
     * go to bind and to the store call.
     */
    private data class PromoApp(
        val viewId: Int,
        val iconRes: Int,
        val nameRes: Int,
        val rating: Float,
        val packageName: String
    )

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        /**
         * Shared by every instance, and bound in list order on each onBindViewHolder call.
         */
        private val apps = listOf(
            PromoApp(R.id.meditationApp, R.drawable.im_app_meditation, R.string.promo_app_meditation, 4.6f, "com.norvelio.meditationapp"),
            PromoApp(R.id.quitSmoking, R.drawable.im_app_quit_smoking, R.string.promo_app_quit, 4.7f, "com.norvelio.quitsmoking"),
            PromoApp(R.id.losingTheBelly, R.drawable.im_app_abs_fitness, R.string.promo_app_abs_fitness, 4.7f, "com.absbee.losebellyfat"),
            PromoApp(R.id.weightLossApp, R.drawable.im_app_wll, R.string.promo_app_weight_loss_calculator, 4.8f, "com.norvelio.weight_loss_calculator")
        )

        /**
         * The preference is passed only to supply the context for StoreHelper.
         */
        private fun openStorePage(preference: PromoAppPreference, app: PromoApp) {
            StoreHelper.openStorePage(preference.context, app.packageName)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        for (app in apps) {
            // The cast fails unless the bound layout holds a PromoAppItem under every viewId in
            // apps.
            val view = holder.findViewById(app.viewId) as PromoAppItem
            view.bind(app.iconRes, app.nameRes, app.rating)
            view.setOnClickAction { openStorePage(this, app) }
        }
    }
}
