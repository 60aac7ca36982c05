package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import life.lifeos.core.strings.StringKey

/**
 * One rendered block inside the Tasks tab: a view flattened to title + composable, so the
 * shell stays generic over item semantics.
 */
public class TaskViewBlock
/**
 * Internal constructor, so only code in this module can create blocks.
 */
internal constructor(
    public val id: String,
    public val title: StringKey,
    public val order: Int,
    public val content: @Composable () -> Unit,
)
