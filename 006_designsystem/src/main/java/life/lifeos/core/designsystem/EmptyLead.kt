package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/** The lead glyph of an [EmptyState]: a system icon, the agent cue, or a resolved
 *  identity [AvatarContent] when the lead subject is a face. */
sealed interface EmptyLead {
    /**
     * Icon and Avatar aren't data classes, so equal fields don't make them equal.
     */
    class Icon(val icon: IconName) : EmptyLead
    data object Agent : EmptyLead
    class Avatar(val content: AvatarContent) : EmptyLead
}
