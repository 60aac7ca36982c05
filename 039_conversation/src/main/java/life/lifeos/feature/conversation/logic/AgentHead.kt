/*
 * Builds an agent chat's header subtitle: a blocked chat names its block with the agent, otherwise
 * the text depends on whether the agent is the default, adding either its localized kind or a
 * sibling count.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** The header subtitle of an agent chat. */
object AgentHead {
    fun subtitle(
        chat: AgentChat,
        localizer: Localizer,
    ): String =
        when (chat.block) {
            AgentChatBlock.Disconnected -> localizer.text(StringKeys.nativeAgentIntegrationsHeadDisconnected, mapOf("agent" to chat.agentName))
            AgentChatBlock.Paused -> localizer.text(StringKeys.nativeAgentIntegrationsHeadPaused, mapOf("agent" to chat.agentName))
            AgentChatBlock.InboundOnly -> localizer.text(StringKeys.nativeAgentIntegrationsHeadInboundOnly, mapOf("agent" to chat.agentName))
            null -> answering(chat, localizer)
        }

    private fun answering(
        chat: AgentChat,
        localizer: Localizer,
    ): String {
        // A non-default agent is named together with its integration kind's localized name.
        if (!chat.isDefault) {
            return localizer.text(
                StringKeys.nativeAgentIntegrationsHeadAgent,
                mapOf("agent" to chat.agentName, "kind" to localizer.text(IntegrationKinds.name(chat.kind))),
            )
        }

        val head = localizer.text(StringKeys.nativeAgentIntegrationsHeadDefault, mapOf("agent" to chat.agentName))
        // Siblings are the integration's other non-revoked links; with two, the result is the
        // default text, " · ", then the count text for 2.
        return if (chat.siblings.isEmpty()) head else "$head · ${localizer.text(StringKeys.nativeAgentIntegrationsHeadMore, mapOf("count" to chat.siblings.size))}"
    }
}
