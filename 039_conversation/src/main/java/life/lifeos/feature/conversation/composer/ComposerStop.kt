package life.lifeos.feature.conversation.composer

import java.time.Instant
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.feature.conversation.logic.ExecutionStopControl

/**
 * The things the stop button may halt, for the sheet to offer between them.
 */
class ComposerStop(
    val control: ExecutionStopControl,
    val choices: List<Choice> = emptyList(),
    val stop: () -> Unit,
) {
    /**
     * The sheet offers a choice only with two or more; with zero or one there is nothing to pick
     * between.
     */
    val chooses: Boolean get() = choices.size > 1

    class Choice(
        val name: String,
        val control: ExecutionStopControl,
        val avatar: AvatarContent = AvatarContent.Lifeos,
        val since: Instant? = null,
        val stop: () -> Unit,
    )
}
