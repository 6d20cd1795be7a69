/*
 * Models the quote widget as either a quote with its author or a not-premium marker; fromJson
 * delegates to the codec.
 */
package com.norvelio.quitzilla.widget

sealed interface QuoteWidgetUiState {

    data class Success(
        val quoteText: String,
        val authorText: String,
    ) : QuoteWidgetUiState

    object NotPremium : QuoteWidgetUiState

    companion object {
        fun fromJson(json: String?): QuoteWidgetUiState? {
            return QuoteWidgetStateCodec.decode(json)
        }
    }
}
