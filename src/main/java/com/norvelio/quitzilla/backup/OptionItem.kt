package com.norvelio.quitzilla.backup

/** A titled, tappable backup option. */
data class OptionItem(
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
)
