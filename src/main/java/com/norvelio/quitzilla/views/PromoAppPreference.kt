/*
 * Settings entry that fills four promo cards in its layout each time the preference list binds it.
 * For each card it sets a fixed icon, name string and rating, and a click that opens the store
 * page for that app's package through StoreHelper.
 */
package com.norvelio.quitzilla.views

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.helpers.StoreHelper
import com.norvelio.quitzilla.R

class PromoAppPreference : Preference {

    /**
     * All three constructors require a non-null context; the !! throws on null.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)


    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        (holder.findViewById(R.id.promoApp_1) as PromoAppItem).apply {
            bind(R.drawable.ic_promoapp_1, R.string.promoter_appName_1, 4.5f)
            setOnClickAction {
                // Inside apply, plain context would be the card's own; the label picks the
                // preference's context.
                StoreHelper.openStorePage(this@PromoAppPreference.context, "com.norvelio.meditationapp")
            }
        }

        (holder.findViewById(R.id.promoApp_2) as PromoAppItem).apply {
            bind(R.drawable.ic_promoapp_2, R.string.promoter_appName_2, 4.5f)
            setOnClickAction {
                StoreHelper.openStorePage(this@PromoAppPreference.context, "com.norvelio.quitsmoking")
            }
        }

        (holder.findViewById(R.id.promoApp_3) as PromoAppItem).apply {
            bind(R.drawable.ic_promoapp_3, R.string.promoter_appName_3, 4.7f)
            setOnClickAction {
                StoreHelper.openStorePage(this@PromoAppPreference.context, "com.absbee.losebellyfat")
            }
        }

        (holder.findViewById(R.id.promoApp_4) as PromoAppItem).apply {
            bind(R.drawable.ic_promoapp_4, R.string.promoter_appName_4, 4.8f)
            setOnClickAction {
                StoreHelper.openStorePage(this@PromoAppPreference.context, "com.norvelio.homeworkoutchallenge")
            }
        }

    }
}
