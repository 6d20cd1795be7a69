/*
 * Converts quote widget states to and from JSON strings tagged by a type field; encode writes
 * quote and author only for Success, and decode reverses it.
 */
package com.norvelio.quitzilla.widget

import org.json.JSONObject

internal object QuoteWidgetStateCodec {
    private const val TYPE = "type"
    private const val QUOTE_TEXT = "quoteText"
    private const val AUTHOR_TEXT = "authorText"

    private const val TYPE_SUCCESS = "success"
    private const val TYPE_NOT_PREMIUM = "not_premium"

    fun decode(json: String?): QuoteWidgetUiState? {
        if (json.isNullOrBlank()) return null
        // Malformed JSON, a missing tag or an unknown tag all yield null instead of throwing;
        // absent quote or author keys become empty strings.
        return runCatching {
            val root = JSONObject(json)
            when (root.optString(TYPE)) {
                TYPE_SUCCESS -> QuoteWidgetUiState.Success(
                    quoteText = root.optString(QUOTE_TEXT),
                    authorText = root.optString(AUTHOR_TEXT),
                )

                TYPE_NOT_PREMIUM -> QuoteWidgetUiState.NotPremium
                else -> null
            }
        }.getOrNull()
    }

    fun encode(state: QuoteWidgetUiState): String {
        val root = JSONObject()
        // The when covers every sealed state, so a new state fails to compile until it gets a tag
        // here.
        when (state) {
            is QuoteWidgetUiState.Success -> {
                root.put(TYPE, TYPE_SUCCESS)
                root.put(QUOTE_TEXT, state.quoteText)
                root.put(AUTHOR_TEXT, state.authorText)
            }

            QuoteWidgetUiState.NotPremium -> {
                root.put(TYPE, TYPE_NOT_PREMIUM)
            }
        }
        return root.toString()
    }
}
