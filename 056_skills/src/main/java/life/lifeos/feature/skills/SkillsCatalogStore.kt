package life.lifeos.feature.skills

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.contracts.NativeChatCommandResultSkillsEdit
import life.lifeos.core.contracts.NativeChatCommandResultSkillsInstall
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalApprove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalReject
import life.lifeos.core.contracts.NativeChatCommandResultSkillsRemove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsToggle
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.featurekit.screens.SectionShelf
import life.lifeos.core.network.ApiError
import life.lifeos.feature.skills.rules.SkillCatalogView

/**
 * The screen state a skills client holds.
 */
public class SkillsCatalogStore(
    public val services: SkillsServices,
) {
    public data class State(
        val phase: Phase = Phase.Loading,
        val catalog: NativeSkillCatalog? = null,
        /** A refresh that failed over a catalog already on screen. */
        val refreshFailure: ApiError? = null,
        /** The skill whose enable/disable toggle is in flight. */
        val togglingId: String? = null,
        /** The message of the last toggle the daemon refused. */
        val toggleFailure: String? = null,
        /** When the shown catalog was saved; null once it is live. */
        val savedAt: Instant? = null,
    ) {
        /** Whether the catalog allows toggling skills. */
        val canToggle: Boolean
            get() = catalog?.toggle?.available == true

        /**
         * Null when no catalog is loaded or no item has this id; the first match wins.
         */
        fun skill(id: String): NativeSkillItem? =
            catalog?.items?.firstOrNull { it.id == id }
    }

    public sealed interface Phase {
        public data object Loading : Phase

        public data object Ready : Phase

        public data class Failed(
            val error: ApiError,
        ) : Phase
    }

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    private var owner: String? = null
    private var generation = 0
    private val toggler = SkillToggle(services)
    private var shelf: SectionShelf<NativeSkillCatalog> = shelf()

    private val editors = mutableMapOf<String, SkillEditorModel>()

    public val mutations: SkillMutationModel = SkillMutationModel(this)

    /**
     * Only the two revisions change; a null catalog stays null.
     */
    public fun edited(result: NativeChatCommandResultSkillsEdit) =
        mutableState.update {
            it.copy(
                catalog =
                    it.catalog?.copy(
                        mutationRevision = result.mutationRevision,
                        revision = result.catalogRevision,
                    ),
            )
        }

    /**
     * With no catalog loaded this leaves the state unchanged; result types not listed keep the
     * catalog as it is, and an install changes only the revisions.
     */
    public fun changed(result: NativeChatCommandResult) =
        mutableState.update { current ->
            current.copy(
                catalog =
                    current.catalog?.let { catalog ->
                        when (result) {
                            is NativeChatCommandResultSkillsInstall ->
                                catalog.copy(
                                    mutationRevision = result.mutationRevision,
                                    revision = result.catalogRevision,
                                )
                            is NativeChatCommandResultSkillsRemove ->
                                catalog.copy(
                                    items = catalog.items.filterNot { it.id == result.skillId },
                                    mutationRevision = result.mutationRevision,
                                    revision = result.catalogRevision,
                                )
                            is NativeChatCommandResultSkillsProposalApprove ->
                                catalog.copy(
                                    pending = catalog.pending.filterNot { it.id == result.proposalId },
                                    mutationRevision = result.mutationRevision,
                                    revision = result.catalogRevision,
                                )
                            is NativeChatCommandResultSkillsProposalReject ->
                                catalog.copy(
                                    pending = catalog.pending.filterNot { it.id == result.proposalId },
                                    mutationRevision = result.mutationRevision,
                                    revision = result.catalogRevision,
                                )
                            else -> catalog
                        }
                    },
            )
        }

    /**
     * Loads the catalog unless one is already held for the current viewer; a change of viewer
     * resets the store first.
     */
    public suspend fun show() {
        val viewer = services.viewerId()
        if (owner != viewer) reset()
        if (state.value.catalog != null) return
        reload()
    }

    /** Reloads over whatever is on screen, without ever blanking it. */
    public suspend fun reload() {
        // Each reload takes a new generation; a fetch that finishes after a newer reload or a
        // reset has begun sees a different number and is dropped, both on success and on failure.
        val scope = ++generation
        if (state.value.catalog == null) {
            mutableState.update { it.copy(phase = Phase.Loading) }
        }
        // The stored copy is shown only when nothing is on screen; restore() may set phase to
        // Ready with savedAt while the live fetch runs.
        if (state.value.catalog == null) {
            restore()
        }

        val ticket = shelf.ticket()
        try {
            val viewer = services.viewerId()
            val room = services.messenger.mainRoom()
            val catalog = services.api.catalog(room.room.id)
            if (scope != generation) return
            // The viewer read before the fetch becomes the owner, so a later show() for another
            // viewer resets the store.
            owner = viewer
            mutableState.update {
                // Clearing savedAt marks the catalog as live rather than restored.
                it.copy(
                    phase = Phase.Ready,
                    catalog = catalog,
                    refreshFailure = null,
                    savedAt = null,
                )
            }
            shelf.keep(catalog, ticket)
            mutations.restore()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (scope != generation) return
            val failure = services.failed("skills_load_failed", error)
            // A failure that services.failed classifies as cancellation leaves the state as it
            // was.
            if (failure.isCancellation) return
            mutableState.update {
                // With a catalog already on screen the error only goes to refreshFailure, so the
                // phase and the shown catalog stay as they are.
                if (it.catalog == null) {
                    it.copy(phase = Phase.Failed(failure))
                } else {
                    it.copy(refreshFailure = failure)
                }
            }
        }
    }

    /** Flips one skill's state and reflects the daemon's answer instead of guessing it. */
    public suspend fun toggle(id: String) {
        val current = state.value
        val catalog = current.catalog
        // Returns silently when there is no catalog, toggling is unavailable, or the id is not
        // listed.
        val skill =
            catalog
                ?.takeIf { it.toggle.available }
                ?.items
                ?.firstOrNull { it.id == id }
                ?: return
        // Only one toggle runs at a time; a second call while one is in flight returns without
        // effect.
        if (current.togglingId != null) return
        if (mutations.state.value.locked) return

        mutableState.update { it.copy(togglingId = id, toggleFailure = null) }
        // Runs to completion even if the caller is cancelled, so the in-flight marker is always
        // cleared and the daemon's answer always applied.
        withContext(NonCancellable) {
            try {
                when (val outcome = toggler.run(catalog = catalog, skill = skill)) {
                    is SkillToggle.Outcome.Applied -> applied(outcome.result)
                    is SkillToggle.Outcome.Refused -> {
                        // Set before reload(), which does not touch toggleFailure, so the refusal
                        // message stays after the listing is fetched again.
                        mutableState.update { it.copy(toggleFailure = outcome.message) }
                        // The listing is fetched again rather than guessed at.
                        reload()
                    }
                }
            } finally {
                mutableState.update { it.copy(togglingId = null) }
            }
        }
    }

    /**
     * Applies what the daemon actually recorded, never what the user asked for, through
     * [SkillCatalogView.applying].
     */
    public fun applied(result: NativeChatCommandResultSkillsToggle) {
        mutableState.update { current ->
            current.copy(catalog = current.catalog?.let { SkillCatalogView.applying(it, result) })
        }
    }

    /**
     * Returns this scope to zero: the loaded catalog, the current generation, every editor and
     * the mutation flow. The owner is forgotten and the shelf is rebuilt, so nothing from the
     * previous viewer carries over.
     */
    public fun reset() {
        // Bumping the generation here makes any reload still in flight for the previous viewer
        // discard its result instead of writing it into the fresh state.
        generation += 1
        editors.values.forEach { it.reset() }
        editors.clear()
        mutations.reset()
        owner = null
        shelf = shelf()
        // A plain assignment, so every field, including any failure or in-flight toggle, returns
        // to its default.
        mutableState.value = State()
    }

    private suspend fun restore() {
        val scope = generation
        // With nothing stored, neither the state nor the owner changes.
        val stored = shelf.restore() ?: return
        val viewer = services.viewerId()
        // A reset or newer reload while reading leaves the state and the owner as they are.
        if (scope != generation) return
        // `update`, not a `value` assignment: a catalog that arrived in the meantime is kept
        // rather than replaced by the stored copy.
        mutableState.update { current ->
            if (current.catalog != null) {
                current
            } else {
                current.copy(
                    phase = Phase.Ready,
                    catalog = stored.value,
                    savedAt = stored.savedAt,
                )
            }
        }
        owner = viewer
    }

    /** A shelf for the catalog, backed by the screen snapshots when there are any. */
    private fun shelf(): SectionShelf<NativeSkillCatalog> =
        SectionShelf(
            services.screens?.of("catalog", NativeSkillCatalog.serializer()),
        )

    /**
     * One editor per skill id, kept until reset() clears them all.
     */
    public fun editor(skillId: String): SkillEditorModel =
        editors.getOrPut(skillId) { SkillEditorModel(skillId = skillId, store = this) }
}
