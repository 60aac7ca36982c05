package life.lifeos.feature.conversation.logic

/**
 * A reply's chosen mentions: the people mentioned, plus whether everyone was asked for.
 */
data class ChosenMentions(val people: List<String>, val all: Boolean)
