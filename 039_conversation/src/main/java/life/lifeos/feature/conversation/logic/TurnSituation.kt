package life.lifeos.feature.conversation.logic

/** Flags describing a turn's situation. */
data class TurnSituation(
    val stopping: Boolean = false,
    val leadsQueue: Boolean = false,
)
