package life.lifeos.feature.roomlist.create

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.CreateRoomKind
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.PersonChoice
import life.lifeos.core.sync.RoomDraftRules
import life.lifeos.feature.roomlist.RoomListContext

/**
 * Room-creation coordinator: owns the [CreateRoomDraft] and the focused
 * sub-models, and drives the step machine through creation and setup.
 */
class CreateRoomModel(
    kind: CreateRoomKind,
    private val context: RoomListContext,
    val scope: CoroutineScope,
) {
    private val mutableDraft = MutableStateFlow(
        CreateRoomDraft(
            kind = kind,
            language = context.localizer.locale.rawValue,
            mainAgentName = context.localizer.text(StringKeys.agentsChoicesMain),
        ),
    )
    val draft: StateFlow<CreateRoomDraft> = mutableDraft.asStateFlow()
    val directory = PeopleDirectory(context, scope)
    val agents = RoomAgentPicker(context)
    val photo = RoomPhoto(context)
    val setup = RoomSetup(context)
    val creation = RoomCreation(context)

    /** The user skipped the agents step on this run. */
    private var withoutAgents = false

    fun view(): CreateRoomView =
        CreateRoomView(
            draft = mutableDraft.value,
            creation = creation.state.value,
            setup = setup.state.value,
            photo = photo.state.value,
            agents = agents.state.value,
        )

    /**
     * Every source is a StateFlow, so combine emits at once and again whenever any of them
     * changes.
     */
    fun views(): Flow<CreateRoomView> = combine(
        mutableDraft,
        creation.state,
        setup.state,
        photo.state,
        agents.state,
    ) { draft, creation, setup, photo, agents ->
        CreateRoomView(draft, creation, setup, photo, agents)
    }

    /**
     * Each read builds a fresh view from the current state values.
     */
    val busy: Boolean get() = view().busy

    val canSubmit: Boolean get() = view().canSubmit

    suspend fun loadOwnName() {
        val current = draft.value
        // Only groups show the own name. Once it is loaded, later calls do nothing.
        if (!current.isGroup || current.ownName != null) return
        try {
            val profile = context.messenger.profile()
            mutableDraft.update { it.copy(ownName = profile.displayName, owner = profile) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            context.logger.warning(
                "create_room_own_name_failed",
                mapOf("reason" to ApiError.wrap(error).logReason),
            )
        }
    }

    /** Step back to the previous step, or close the sheet from the first one; a no-op while busy. */
    fun back() {
        if (busy) return
        val current = mutableDraft.value
        if (view().stepsBack) {
            // stepNumber is 1-based, so the previous step sits at index stepNumber - 2. For
            // example, on step 3 this shows steps[1], which is step 2.
            show(current.steps[current.stepNumber - 2])
        } else {
            close()
        }
    }

    fun dispose() {
        // The directory shares this scope, so its pending lookups stop too.
        scope.cancel()
    }

    fun updateTitle(value: String) {
        // After creation the title and description are frozen. Edits are ignored instead of
        // diverging from the created room.
        mutableDraft.update { current ->
            if (current.created != null) current
            else current.copy(title = RoomDraftRules.clipped(value, 120))
        }
    }

    fun updateDescription(value: String) {
        mutableDraft.update { current ->
            if (current.created != null) {
                current
            } else {
                current.copy(
                    description = RoomDraftRules.clipped(value, 500),
                )
            }
        }
    }

    fun updateQuery(value: String) {
        mutableDraft.update { it.copy(query = value) }
        // The draft keeps the typed text, and the directory runs the search.
        directory.update(value)
    }

    fun show(step: CreateRoomStep) {
        mutableDraft.update { it.copy(step = step) }
    }

    fun toggle(person: PersonChoice) {
        mutableDraft.update { it.toggling(person) }
    }

    /** Create the room body (a no-op when it already exists), then finish it. */
    suspend fun submit() {
        if (!canSubmit) return
        val current = view()
        // Reusing the stored snapshot means a retry after a failed setup step never creates a
        // second room. A null result from create ends the call with nothing stored.
        val created = current.draft.created ?: creation.create(
            current.draft.intent(current.resolvedTitle),
        )?.also { snapshot ->
            mutableDraft.update { it.copy(created = snapshot) }
        } ?: return
        finish(created.room.id)
    }

    /** Skip the agents step and finish setup on the created (agent-less) room. */
    suspend fun continueWithoutAgents() {
        val created = draft.value.created ?: return
        // The flag stays set for this run, so any later finish skips publishing agents to the
        // agent-less room.
        withoutAgents = true
        setup.dropAgentRefusals()
        finish(created.room.id)
    }

    /** Skip the photo step on the created room and open it. */
    fun continueWithoutPhoto() {
        val created = draft.value.created ?: return
        // Skipping drops both the pending photo and any earlier upload error.
        photo.clear()
        setup.dropPhotoError()
        open(created.room.id)
    }

    /**
     * Leave the sheet without cancelling creation: open whatever room
     * exists; otherwise run [fallback].
     */
    fun leave(fallback: () -> Unit) {
        val created = draft.value.created
        // Once a room exists, leaving always opens it, even if setup is unfinished.
        if (created != null) {
            open(created.room.id)
        } else {
            fallback()
        }
    }

    /** Close without save; a no-op while busy. */
    fun close() {
        if (busy) return
        // With no navigator, closing does nothing.
        leave(fallback = { context.navigator?.back() })
    }

    /**
     * The order is agents first, then photo. A failed publish returns before any upload, and
     * channels skip both.
     */
    private suspend fun finish(roomId: String) {
        val current = draft.value
        if (!current.isGroup) {
            finishChannel(roomId)
            return
        }
        if (!withoutAgents) {
            // A stale-revision refusal means the membership changed meanwhile;
            // refresh the picker's selections.
            val published = setup.publish(agents.state.value, roomId)
            if (!published) {
                if (setup.state.value.agentRefusals.any { it.staleRevision }) {
                    agents.refreshSelections()
                }
                return
            }
        }
        val pending = photo.state.value.pending
        if (pending == null) {
            open(roomId)
            return
        }
        // On upload failure the pending photo is kept, so a later finish can retry the upload.
        if (setup.upload(pending, roomId)) {
            open(roomId)
        }
        // On upload failure the sheet stays open.
    }

    /** Channels: invite the chosen people and report those who could not be added. */
    private suspend fun finishChannel(roomId: String) {
        val missed = setup.invite(draft.value.people, roomId)
        if (missed.isNotEmpty()) {
            context.toast(
                context.localizer.text(
                    StringKeys.nativeCreateRoomSubscribersFailed,
                    mapOf("names" to missed.joinToString(", ") { it.shownName }),
                ),
                ToastCenter.Kind.Error,
            )
        }
        open(roomId)
    }

    private fun open(roomId: String) {
        context.navigator?.open(ConversationRoute(roomId = roomId), RoutePresentation.Primary)
    }
}
