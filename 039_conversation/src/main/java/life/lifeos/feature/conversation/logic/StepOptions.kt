package life.lifeos.feature.conversation.logic

/** Which answers a step body offers: whether the agent recommends an option. */
data class StepOptions(val recommends: Boolean)
