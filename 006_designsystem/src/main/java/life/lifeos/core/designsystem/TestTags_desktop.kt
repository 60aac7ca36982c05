package life.lifeos.core.designsystem

import androidx.compose.ui.Modifier

/** On desktop this is the identity function. */
internal actual fun Modifier.exposeTestTags(): Modifier = this
