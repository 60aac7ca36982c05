package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.roomAgents
import life.lifeos.feature.conversation.composer.ComposerServices
import life.lifeos.feature.conversation.logic.MentionDraft

/** Resolves a forward's addressee at send time — the room's agents are
 * fetched fresh on every call, never cached. A failed lookup does NOT fall
 * through to a people message; it yields [ForwardAddressee.Refused]. */
class ForwardAddress(private val services: ComposerServices) {

    /** Only a group room with an agent, whose comment contains an `@`
     * mention, is checked against the room's agents; everything else is a
     * people message. */
    suspend fun of(comment: String, target: RoomEntry): ForwardAddressee {
        // The agent fetch happens only after these cheap checks pass, so most forwards make no
        // network call.
        if (
            target.purpose == RoomInfoPurpose.Group &&
            target.hasAgent &&
            anyMention.containsMatchIn(comment)
        ) {
            val agents = try {
                Result.success(services.messenger.roomAgents(target.id).agents)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(ApiError.wrap(e))
            }
            return agents.fold(
                onSuccess = { list ->
                    named(comment, list)?.let {
                        when (it.status) {
                            // Any status other than Ready refuses rather than falling back to
                            // People, so a message meant for that agent is never sent without it.
                            AgentStatus.Ready -> ForwardAddressee.Agent(it.id)
                            else -> ForwardAddressee.Refused(
                                services.localizer.text(StringKeys.nativeMentionAgentNotReady),
                            )
                        }
                    } ?: ForwardAddressee.People
                },
                onFailure = { failure ->
                    val error = failure.apiError
                    services.logger.warning(
                        "forward_agents_failed",
                        mapOf("room" to target.id, "reason" to error.logReason),
                    )
                    ForwardAddressee.Refused(
                        services.localizer.text(
                            StringKeys.nativeMentionCheckFailed,
                            mapOf("reason" to services.localizer.message(error)),
                        ),
                    )
                },
            )
        } else {
            return ForwardAddressee.People
        }
    }

    /** Among the non-deleted agents the comment mentions, picks the one whose
     * `@name` occurs last in the comment. */
    private fun named(comment: String, agents: List<RoomAgentSummary>): RoomAgentSummary? =
        agents
            .filter { it.deletedAt == null && MentionDraft.contains("@${it.name}", comment) }
            .maxByOrNull { comment.lastIndexOf("@${it.name}") }

    private companion object {
        /** "Anything addressable in the comment": an `@` at the start or after
         * whitespace, followed by a non-space character. */
        val anyMention = Regex("""(?:^|\s)@\S""")
    }
}
