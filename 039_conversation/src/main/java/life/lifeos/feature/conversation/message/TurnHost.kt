/*
 * Describes a turn's host: avatar and label, with optional stop, answer and mark.
 */
package life.lifeos.feature.conversation.message

import life.lifeos.core.designsystem.AvatarContent

internal class TurnHost(
    val avatar: AvatarContent,
    val label: String,
    val stop: TurnStop?,
    val answer: TurnAnswer? = null,
    val mark: AvatarContent? = null,
)
