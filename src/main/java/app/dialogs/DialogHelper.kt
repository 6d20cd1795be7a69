package app.dialogs

/** The G2 screens' name for the app's one dialog helper. */
typealias DialogHelper = pickers.DialogHelper
