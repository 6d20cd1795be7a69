/*
 * Adds toJson, which encodes any counter widget state through CounterWidgetStateCodec.
 */
@file:JvmName("CounterWidgetUiStateKt")

package com.norvelio.quitzilla.widget

fun CounterWidgetUiState.toJson(): String = CounterWidgetStateCodec.encode(this)
