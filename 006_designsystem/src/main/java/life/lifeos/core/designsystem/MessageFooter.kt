package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * The meta + reaction footer beneath a message row. [meta] and [reactions] are slots the
 * feature layer fills with its footer and reaction strip.
 */
@Immutable
class MessageFooter(
    val own: Boolean,
    val meta: @Composable () -> Unit,
    val reactions: @Composable () -> Unit,
)
