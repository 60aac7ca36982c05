package life.lifeos.feature.conversation.logic

import life.lifeos.core.strings.StringKey

/** A suggested opening prompt. */
class Starter(val id: String, val label: StringKey)
