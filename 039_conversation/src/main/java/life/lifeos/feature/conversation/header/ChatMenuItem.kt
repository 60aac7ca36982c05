package life.lifeos.feature.conversation.header

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/** One menu row; `run` is its action. */
public class ChatMenuItem(
    public val key: StringKey,
    public val icon: IconName,
    public val testId: String,
    public val destructive: Boolean = false,
    public val enabled: Boolean = true,
    public val note: String? = null,
    public val run: () -> Unit,
)
