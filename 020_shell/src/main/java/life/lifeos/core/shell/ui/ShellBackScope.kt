/*
 * Puts the shell's back handler in front of its content and offers a separate overlay back handler
 * for closing a side-column viewer, both built on design-system handlers.
 */
package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.OverlayBackHandler

/**
 * The shell's own back handling around [content]. Registered before the content, so back
 * handlers inside the content (screens, viewers) take precedence over it.
 */
@Composable
fun ShellBackScope(enabled: Boolean, onBack: () -> Unit, content: @Composable () -> Unit) {
    BackHandler(enabled = enabled, onBack = onBack)
    content()
}

/** Back closes a viewer shown in the side column, ahead of the shell's own back. */
@Composable
fun ViewerBackHandler(enabled: Boolean, close: () -> Unit) {
    OverlayBackHandler(enabled = enabled, onBack = close)
}
