package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable

// Empty fallback content
private val audioControlsContent: @Composable () -> Unit = {}
