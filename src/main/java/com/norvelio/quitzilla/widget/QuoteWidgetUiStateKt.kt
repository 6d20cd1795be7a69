/*
 * Serializes any widget state to the JSON string that fromJson reads back.
 */
package com.norvelio.quitzilla.widget

fun QuoteWidgetUiState.toJson(): String {
    return QuoteWidgetStateCodec.encode(this)
}
