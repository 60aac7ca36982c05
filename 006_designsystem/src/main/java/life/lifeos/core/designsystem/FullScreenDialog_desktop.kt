package life.lifeos.core.designsystem

import androidx.compose.ui.window.DialogProperties

/**
 * Desktop actual for the common fullScreenDialogProperties expect declaration.
 */
fun fullScreenDialogProperties(): DialogProperties =
    // Lets the dialog size itself instead of using the platform default width.
    DialogProperties(usePlatformDefaultWidth = false)
