package life.lifeos.core.designsystem

import androidx.compose.ui.Modifier

/** On desktop this is the identity function. */
internal fun Modifier.exposeTestTags(): Modifier = this
