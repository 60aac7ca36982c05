package life.lifeos.feature.studio.model

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.network.ApiError
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.StudioServices

/** Root studio coordinator: scope, capability, library, launch journal and media viewer. */
class StudioModel(private val services: StudioServices) {
    sealed interface Phase {
        data object Loading : Phase
        data class Ready(val roomId: String) : Phase
        data class Failed(val error: ApiError) : Phase
    }

    private val mutablePhase = MutableStateFlow<Phase>(Phase.Loading)
    private val mutableForm = MutableStateFlow<LaunchForm?>(null)
    private val mutableSelected = MutableStateFlow<Work?>(null)
    /** Last scenario-seeding failure (non-blocking; chips stay actionable for a retry). */
    private val mutableScenarioFailure = MutableStateFlow<String?>(null)
    /**
     * A single journal is shared by every form this model opens.
     */
    private val journal = LaunchJournal(services.defaults, services.logger)
    private var generation: Int = 0

    val capability: CapabilityFeed = CapabilityFeed(services)
    val library: LibraryFeed = LibraryFeed(services)
    val launch: LastLaunch = LastLaunch(services) { library.refresh() }
    val media: ArtifactServices = services.media

    val phase: StateFlow<Phase> = mutablePhase.asStateFlow()
    val form: StateFlow<LaunchForm?> = mutableForm.asStateFlow()
    val selected: StateFlow<Work?> = mutableSelected.asStateFlow()
    val scenarioFailure: StateFlow<String?> = mutableScenarioFailure.asStateFlow()

    /**
     * Media actions open the form scoped to the ready room; scenarios seed the room's draft.
     * Does nothing until the room is ready.
     */
    fun choose(action: QuickAction) {
        val ready = mutablePhase.value as? Phase.Ready ?: return
        val roomId = ready.roomId
        // Any new choice clears the previous scenario error, including media choices that never
        // seed a draft.
        mutableScenarioFailure.value = null
        when (action) {
            QuickAction.Video -> openForm(MediaKind.Video, roomId)
            QuickAction.Image -> openForm(MediaKind.Image, roomId)
            QuickAction.Brief -> startScenario(StringKeys.studioDraftBrief, roomId)
            QuickAction.Post -> startScenario(StringKeys.studioDraftPost, roomId)
        }
    }

    fun show(work: Work) {
        mutableSelected.value = work
    }

    fun closeWork() {
        mutableSelected.value = null
    }

    /** Null when the work has no artifact, no local file, or the file can't be read. */
    suspend fun fetchFile(work: Work): WorkFile? {
        val artifact = work.artifact ?: return null
        val file = media.presenter.localFile(artifact, work.roomId) ?: return null
        return try {
            // The whole file is read into memory at once.
            WorkFile(name = file.name, mime = file.mime, bytes = file.file.readBytes())
        } catch (error: IOException) {
            services.failed(
                event = "studio_work_file_unreadable",
                error = error,
                fields = mapOf("artifact" to artifact.id),
            )
            null
        }
    }

    /** Resolved for display at use. */
    fun roomTitle(work: Work): String? = services.roomTitle(work.roomId)

    /** Jump to the chat message a work came from. */
    fun openConversation(work: Work) {
        services.navigator?.push(ConversationRoute(work.roomId, work.messageId))
        // The viewer is closed after the push, and even when there is no navigator.
        closeWork()
    }

    fun dismissForm() {
        mutableForm.value = null
    }

    /** Re-run with a prior launch's parameters. */
    fun relaunch(draft: GenerationDraft) {
        // The relaunch goes to the current ready room, not necessarily the room of the prior
        // launch.
        val readyPhase = mutablePhase.value as? Phase.Ready ?: return
        val roomId = readyPhase.roomId
        val ready = capability.state.value as? CapabilityFeed.State.Ready ?: return
        mutableForm.value =
            LaunchForm(
                services = services,
                journal = journal,
                room = LaunchTarget(draft.kind, roomId, ready.capability, launch::track),
                start = draft,
            )
    }

    suspend fun open() {
        // A ready coordinator must not re-resolve or clear loaded rows.
        if (mutablePhase.value is Phase.Ready) return
        // Each open() takes a new generation, and only the latest one may publish its result, so a
        // slower earlier resolve can't overwrite a newer phase.
        generation += 1
        val currentGeneration = generation
        mutablePhase.value = Phase.Loading
        try {
            // The catalogue's main room, else the messenger's main room.
            val roomId = services.catalogMainRoomId() ?: services.messenger.mainRoom().room.id
            if (currentGeneration == generation) mutablePhase.value = Phase.Ready(roomId)
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            val error = services.failed(event = "studio_scope_failed", error = failure)
            // If services.failed classifies the error as a cancellation, the phase stays Loading
            // rather than showing a failure.
            if (currentGeneration == generation && !error.isCancellation) {
                mutablePhase.value = Phase.Failed(error)
            }
        }
    }

    private fun openForm(kind: MediaKind, roomId: String) {
        // While capability is still loading or failed, the choice is dropped without feedback.
        val ready = capability.state.value as? CapabilityFeed.State.Ready ?: return
        // A kind the capability doesn't list opens no form, so the form never targets an
        // unsupported kind.
        if (kind !in ready.capability.kinds) return
        mutableForm.value =
            LaunchForm(
                services = services,
                journal = journal,
                room = LaunchTarget(kind, roomId, ready.capability, launch::track),
            )
    }

    private fun startScenario(draft: StringKey, roomId: String) {
        // Seeding a localized scenario can exceed the draft cap — report and keep the
        // chips actionable instead of losing the intent.
        if (services.drafts.append(insertion = services.localizer.text(draft), roomId = roomId)) {
            // Navigation happens only after the append succeeds. On failure the user stays here
            // with the error.
            services.navigator?.push(ConversationRoute(roomId = roomId))
        } else {
            mutableScenarioFailure.value = services.localizer.text(
                StringKeys.errorsStudioDraftDraftLengthExceeded,
            )
        }
    }
}
