package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable

// Empty placeholder content
private val messageArtifactsContent: @Composable () -> Unit = {}
