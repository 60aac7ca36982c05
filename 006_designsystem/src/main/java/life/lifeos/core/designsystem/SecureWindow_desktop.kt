package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable

/**
 * Desktop actual of the expect declaration; it does nothing here.
 */
@Composable
fun SecureWindow() {
    // No-op on desktop.
}
