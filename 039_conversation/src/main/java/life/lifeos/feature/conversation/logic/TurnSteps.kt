package life.lifeos.feature.conversation.logic

import life.lifeos.core.designsystem.StepItem

/** A turn's steps: a title and the step rows. */
data class TurnSteps(
    val title: String,
    val items: List<StepItem>,
)
