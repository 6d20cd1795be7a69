package app.dialogs

/** Another name for the app's one dialog helper. */
typealias DialogHelper = pickers.DialogHelper
