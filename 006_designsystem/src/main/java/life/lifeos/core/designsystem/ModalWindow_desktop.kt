package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.DialogProperties

/**
 * Desktop dialog properties for a modal window: back press dismisses only when [dismissible],
 * outside clicks never do, and the platform's own sizing, insets and scrim are turned off.
 */
fun modalWindowProperties(dismissible: Boolean) = DialogProperties(
    dismissOnBackPress = dismissible,
    dismissOnClickOutside = false,
    usePlatformDefaultWidth = false,
    usePlatformInsets = false,
    scrimColor = Color.Transparent,
)

/**
 * No-op on desktop: the dialog's scrim is transparent, so there is no window dim to clear.
 */
@Composable
fun ClearWindowDim() = Unit
