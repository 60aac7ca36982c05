package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.files.ImageTarget
import life.lifeos.feature.conversation.logic.AgentImageBudget
import life.lifeos.feature.conversation.logic.AttachmentPolicy
import life.lifeos.feature.conversation.logic.AttachmentRefusal
import life.lifeos.feature.conversation.logic.GroupAddress

// Whether the request goes to the agent: it names an agent to invoke, or it replies to a
// message the agent wrote.
internal fun ComposerModel.addressedToAgent(request: SendRoomMessage): Boolean =
    when {
        request.invokeAgentId != null -> true
        // A reply to an agent-written message counts as addressed even without an explicit invoke.
        status.value.replyTo?.author?.kind == RoomMessageAuthorKind.Agent -> true
        else -> false
    }

// The sizing to compress agent-bound images to, group or personal, or `null` once the server
// fits them itself (`ServerFeature.AgentImagesFitted`).
internal fun ComposerModel.agentImageBudget(roomContext: Boolean): AgentImageBudget? =
    if (agentImagesFitted()) null
    else if (roomContext) AgentImageBudget.Group
    else AgentImageBudget.Personal

/**
 * Reads the current feature set on each call, so a server change applies from the next check.
 */
private fun ComposerModel.agentImagesFitted(): Boolean =
    services.serverFeatures.value.contains(ServerFeature.AgentImagesFitted)

// How to prepare a picked image: sized to the agent's budget when it is headed to the agent,
// the universal default otherwise.
internal fun ComposerModel.intakeImageTarget(): ImageTarget =
    if (!intakeForAgent()) ImageTarget.default
    else agentImageBudget(roomContext = targets.isGroup)?.photo ?: ImageTarget.default

// Whether an image is headed to the agent: the agent will run, and in a group the draft replies
// to the agent or addresses it.
internal fun ComposerModel.intakeForAgent(): Boolean =
    targets.willRunAgent &&
        (!targets.isGroup ||
            status.value.replyTo?.author?.kind == RoomMessageAuthorKind.Agent ||
            mentions.address(text.value, surroundings()) is GroupAddress.Agent)

// The refusal for a group message to the agent whose attachments the policy refuses, else
// `null`. Only the drafts this request actually sends are checked.
internal fun ComposerModel.agentRefusal(request: SendRoomMessage): AttachmentRefusal? {
    // Personal rooms and messages not aimed at the agent are never checked here.
    if (!targets.isGroup || !addressedToAgent(request)) return null
    // A request without attachment ids sends none, so no draft matches.
    val sent = request.attachmentIds.orEmpty()
    val referenced = uploads.drafts.value.filter { it.artifactId in sent }
    // No sent drafts leaves nothing to refuse.
    if (referenced.isEmpty()) return null
    // Membership flags are fixed true and the ceiling unbounded: this check concerns agent-bound
    // images, not upload size.
    val policy =
        AttachmentPolicy(
            allowVideo = true,
            agentInput = true,
            maxFileBytes = Long.MAX_VALUE,
            agentImages = agentImageBudget(roomContext = true),
        )
    // No existing attachments are passed; only the referenced drafts' candidates are judged.
    return policy.refusal(emptyList(), referenced.map { it.candidate })
}
