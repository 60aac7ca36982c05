package life.lifeos.feature.roomlist.create

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.AttachRoomAgent
import life.lifeos.core.contracts.CreateGroupInvitation
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.MultipartForm
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.PersonChoice
import life.lifeos.core.sync.attachAgent
import life.lifeos.core.sync.invite
import life.lifeos.core.sync.uploadRoomAvatar
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.AgentsApi
import life.lifeos.feature.roomlist.rules.KeyedRequestIds

/**
 * The setup steps for a newly created room: the captured [PendingPhoto] is
 * uploaded as the room avatar, the checked agents are published (including
 * the main agent, which is attached through its own endpoint), and the ticked
 * [PersonChoice]s become invitations.
 *
 * A failure is reported rather than thrown. [publish] remembers which agents
 * it has already published, so a retry does not repeat them.
 */
public class RoomSetup(private val context: RoomListContext) {
    private val logger = context.logger.child("room-setup")
    private val agentsApi = AgentsApi(context.api)
    private val mutableState = MutableStateFlow(SetupState())
    private val published = mutableSetOf<String>()

    /** The current setup state: refusals, photo error and whether a step is running. */
    public val state: StateFlow<SetupState> = mutableState.asStateFlow()

    /**
     * Publishes the checked agents to the new room with stable request ids,
     * skipping any that an earlier attempt already published.
     *
     * A failure of the main agent is reported under its fixed row title, apart
     * from those of the other agents.
     */
    public suspend fun publish(agents: AgentPickerState, roomId: String): Boolean {
        // Only agents not already marked as published are sent again. This set lives only as long
        // as this instance.
        val shared = agents.selections.filter { it.id !in published }
        val attachMain = agents.mainChosen && MAIN_AGENT !in published
        // Old refusals are cleared before the early return, so a retry with nothing left to
        // publish shows no stale refusals.
        mutableState.update { it.copy(agentRefusals = emptyList()) }
        if (shared.isEmpty() && !attachMain) return true

        val refusals = busy {
            // The main agent is attached first, so its refusal, if any, comes first in the list.
            // Each agent is tried even when an earlier one fails.
            val main = if (attachMain) attachMain(roomId) else null
            listOfNotNull(main) + shared.mapNotNull { attach(it, roomId) }
        }
        mutableState.update { it.copy(agentRefusals = refusals) }
        return refusals.isEmpty()
    }

    private suspend fun attachMain(roomId: String): AgentRefusal? =
        attempt("room_main_agent_attach_failed") {
            agentsApi.attachMainAgent(roomId)
        }.fold(
            onSuccess = {
                published += MAIN_AGENT
                null
            },
            onFailure = {
                AgentRefusal(
                    context.localizer.text(StringKeys.agentsChoicesMain),
                    ApiError.wrap(it),
                )
            },
        )

    private suspend fun attach(agent: AgentSummary, roomId: String): AgentRefusal? {
        val request = AttachRoomAgent(
            clientRequestId = attempts.of("$roomId:${agent.id}:${agent.revision}"),
            sourceAgentId = agent.id,
            sourceRevision = agent.revision,
        )
        return attempt("room_agent_publish_failed") { context.messenger.attachAgent(roomId, request) }
            .fold(
                onSuccess = {
                    published += agent.id
                    null
                },
                onFailure = { AgentRefusal(agent.name, ApiError.wrap(it)) },
            )
    }

    /** Drops the current publish refusals once the person has seen them. */
    public fun dropAgentRefusals() {
        mutableState.update { it.copy(agentRefusals = emptyList()) }
    }

    /**
     * Uploads the captured photo as the room avatar. A failure is kept in the
     * state as the photo error and reported as `false`.
     */
    public suspend fun upload(photo: PendingPhoto, roomId: String): Boolean {
        // The previous photo error is cleared before retrying, so it only reflects this attempt.
        mutableState.update { it.copy(photoError = null) }
        val part = MultipartForm.FilePart(
            name = "file",
            fileName = photo.image.fileName("avatar"),
            mimeType = photo.image.mime,
            data = photo.image.bytes,
        )
        return busy {
            attempt("room_photo_upload_failed") {
                context.messenger.uploadRoomAvatar(
                    roomId,
                    attempts.of("$roomId:${photo.token}"),
                    part,
                )
            }
        }.fold(
            onSuccess = { true },
            onFailure = {
                mutableState.update { s -> s.copy(photoError = ApiError.wrap(it)) }
                false
            },
        )
    }

    /** Drops the current photo refusal once the person has seen it. */
    public fun dropPhotoError() {
        mutableState.update { it.copy(photoError = null) }
    }

    /**
     * Sends an invitation to each chosen person, returning the ones that did
     * not go through (so the screen can keep them selected for a retry).
     */
    public suspend fun invite(
        people: List<PersonChoice>,
        roomId: String,
    ): List<PersonChoice> = busy {
        // Keeps only the people whose invitation failed. An empty result means every invitation
        // went out. One failure does not stop the rest.
        people.filter { person ->
            val request = CreateGroupInvitation(
                clientRequestId = attempts.of("$roomId:invite:${person.id}"),
                personId = person.id,
            )
            val failed = attempt("channel_invitation_failed") {
                context.messenger.invite(roomId, request)
            }.isFailure
            failed
        }
    }

    /** Request ids keyed by room and target, so a retry reuses the id of the earlier request. */
    private val attempts = KeyedRequestIds()

    /** Marks the setup as busy while [work] runs. */
    private suspend fun <Value> busy(work: suspend () -> Value): Value {
        // The flag is reset in finally, so it clears after a failure or cancellation too.
        mutableState.update { it.copy(busy = true) }
        return try {
            work()
        } finally {
            mutableState.update { it.copy(busy = false) }
        }
    }

    /** Runs one setup request and reports rather than throws a failure. */
    private suspend fun <T> attempt(event: String, work: suspend () -> T): Result<T> =
        try {
            Result.success(work())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the wrapped log reason is recorded. The failure itself goes back to the caller.
            logger.warning(event, mapOf("reason" to ApiError.wrap(e).logReason))
            Result.failure(e)
        }

    private companion object {
        /** Key under which the main agent is remembered as published. */
        const val MAIN_AGENT = "main"
    }
}
