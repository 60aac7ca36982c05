/*
 * Builds mention candidates from the viewer's external-agent list by flattening its integration
 * sections, keeping only agents the viewer owns; each candidate takes its section's provider
 * label, a display name resolved against that integration, and the integration id as its seed.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExternalAgent
import life.lifeos.core.contracts.RoomExternalAgentList
import life.lifeos.core.featurekit.messenger.RoomExternalAgents
import life.lifeos.core.strings.Localizer

internal object ExternalMentions {
    /** The viewer's own external agents as mention candidates, labelled by their integration. */
    fun own(list: RoomExternalAgentList, localizer: Localizer): List<MentionCandidate.External> =
        list.sections.flatMap { section ->
            val provider = RoomExternalAgents.label(section.integration, localizer)
            // Agents owned by others are dropped, so a section with none adds no candidates,
            // though its provider label is still computed.
            section.agents.filter(RoomExternalAgent::ownedByViewer).map { agent ->
                MentionCandidate.External(
                    linkId = agent.linkId,
                    name = RoomExternalAgents.name(agent.displayName, section.integration, localizer),
                    label = provider,
                    seed = section.integration.id,
                )
            }
        }
}
