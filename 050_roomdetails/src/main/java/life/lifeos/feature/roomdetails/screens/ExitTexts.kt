package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.strings.StringKey

/**
 * Ключи текстов подтверждения ухода из комнаты, собранные в один слепок.
 */
class ExitTexts(
    val question: StringKey,
    val consequence: StringKey?,
    val confirm: StringKey,
    val pending: StringKey,
    val cancel: StringKey,
)
