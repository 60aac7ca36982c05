package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable

// Desktop always reports that dialling is possible; a refused `tel:` hand-off goes through the
// refusal path of rememberSystemLinks.
@Composable
internal fun platformCanDial(): Boolean = true
