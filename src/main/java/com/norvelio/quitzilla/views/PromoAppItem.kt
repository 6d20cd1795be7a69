/*
 * Card view for one promoted app. It inflates its own layout into itself, keeps the icon, name,
 * rating and card views, and shows whatever is passed to bind. Callers call bind and then
 * setOnClickAction; clicks are taken only on the inner card.
 */
package com.norvelio.quitzilla.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.norvelio.quitzilla.R
import com.google.android.material.card.MaterialCardView

/**
 * The context must not be null; the !! throws otherwise.
 */
class PromoAppItem(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private var icon: AppCompatImageView? = null
    private var nameText: TextView? = null
    private var ratingText: TextView? = null
    private var rootCard: MaterialCardView? = null

    init {
        initViews()
    }

    /**
     * Init all views
     */
    private fun initViews() {
        // Passing this as root attaches the inflated children inside this FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_promoapp_item, this)
        icon = findViewById(R.id.ivIcon)
        nameText = findViewById(R.id.tvName)
        ratingText = findViewById(R.id.tvRating)
        rootCard = findViewById(R.id.rootView)
    }

    /**
     * Set click action to this view
     */
    fun setOnClickAction(click: () -> Unit) {
        rootCard?.setOnClickListener { click() }
    }

    /**
     * Fill view with correspond data
     */
    fun bind(iconId: Int, nameId: Int, rating: Float) {
        icon?.setImageResource(iconId)
        nameText?.text = context.resources.getString(nameId)
        // Float.toString is used as is, so 4.5f reads "4.5".
        ratingText?.text = rating.toString()
    }

}
