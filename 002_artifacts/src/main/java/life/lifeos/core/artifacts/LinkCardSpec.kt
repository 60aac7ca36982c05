package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * What a link card needs: the pre-resolved strings, a test tag and the open
 * action. [cover] composes the optional media slot; null keeps the card
 * text-only.
 */
@Immutable
public class LinkCardSpec(
    public val text: LinkCardText,
    public val testId: String,
    public val onOpen: () -> Unit,
    public val cover: (@Composable () -> Unit)?,
)
