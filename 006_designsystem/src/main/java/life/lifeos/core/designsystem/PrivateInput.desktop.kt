package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable

/** Passthrough on desktop: draws [content] unchanged. */
@Composable
fun PrivateInput(content: @Composable () -> Unit) = content()
