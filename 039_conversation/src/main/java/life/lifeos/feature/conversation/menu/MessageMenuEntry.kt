package life.lifeos.feature.conversation.menu

import life.lifeos.core.designsystem.icons.IconName

/**
 * One resolved, localized entry the message actions menu renders.
 * @property destructive Whether the entry uses destructive styling.
 * @property enabled Whether the entry is available.
 */
class MessageMenuEntry(
    val id: String,
    val title: String,
    val icon: IconName,
    val destructive: Boolean,
    val enabled: Boolean = true,
    val run: () -> Unit,
)
