/*
 * Names two tabs, Chat and Tasks; their ordinals follow declaration order.
 */
package life.lifeos.feature.conversation.model

enum class AgentTab {
    Chat,
    Tasks,
}
