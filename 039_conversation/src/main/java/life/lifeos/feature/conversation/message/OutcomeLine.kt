package life.lifeos.feature.conversation.message

import life.lifeos.feature.conversation.logic.TurnOutcome

/** Строка итога хода: ключ, текст, время начала, итог и частичный текст. */
internal class OutcomeLine(
    val key: String,
    val text: String,
    val startedAt: String?,
    val outcome: TurnOutcome,
    val partial: String?,
)
