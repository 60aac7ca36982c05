package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The action set for attachment plates: [remove] is always present, [retry] is optional.
 */
@Immutable
public class AttachmentPlateActions(
    public val remove: ChatAction,
    public val retry: ChatAction?,
)
