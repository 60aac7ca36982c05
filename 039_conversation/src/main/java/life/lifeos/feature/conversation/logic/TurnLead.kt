package life.lifeos.feature.conversation.logic

/**
 * What a turn's header leads with.
 */
enum class TurnLead { Status, Stage, Steps }
