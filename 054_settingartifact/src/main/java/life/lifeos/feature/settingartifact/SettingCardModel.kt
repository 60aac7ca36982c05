package life.lifeos.feature.settingartifact

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.matches
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * The setting card's model: which card to show and the one phase
 * everything pattern-matches on.
 *
 * It wires [SettingServices] to [SettingDecisions] (what each gesture
 * may do) and [SettingFace] (what the card is showing), and exposes ONE
 * mutable thing, the phase: the UI calls [load] to get the first face,
 * [refresh] to re-read the record, and pattern-matches on [phase]. The
 * refresh mutex serialises concurrent view reads; a refresh while a
 * decision is pending is a no-op.
 */
class SettingCardModel(
    val roomId: String,
    val artifactId: String,
    private val services: SettingServices,
) {
    /**
     * Starts in Loading, so ready is null and change does nothing until show publishes a Ready
     * phase.
     */
    private val mutablePhase = MutableStateFlow<SettingPhase>(SettingPhase.Loading)

    /** The phase — the UI pattern-matches on this and nothing else. */
    val phase: StateFlow<SettingPhase> = mutablePhase.asStateFlow()

    /** Serialises concurrent view reads. */
    private val reads = Mutex()

    /** The gesture gate, shared with the rest of this module. */
    internal val decisions = SettingDecisions(this, services)

    /** The ready view-state, or null while loading/failed. */
    val ready: SettingPhase.Ready?
        get() = mutablePhase.value as? SettingPhase.Ready

    val logger: Logger
        get() = services.logger

    /** Route navigation back to the host shell. */
    fun open(route: Route) {
        services.open(route)
    }

    /** Local UI mutations, applied only while the phase is ready. */
    fun change(transform: (SettingPhase.Ready) -> SettingPhase.Ready) =
        mutablePhase.update { phase ->
            if (phase is SettingPhase.Ready) transform(phase) else phase
        }

    /**
     * Returns at once. The first face reaches phase when refresh finishes on services.work, and it
     * waits on the read mutex.
     */
    fun load() {
        services.work.launch { refresh() }
    }

    /**
     * Re-read the record and rebuild the ready state, optionally
     * carrying a fresh [notice]. A failed re-read keeps a held ready
     * face and attaches a refusal notice; without one the phase fails.
     */
    suspend fun refresh(notice: SettingNotice? = null) = reads.withLock {
        // Never stomp a pending optimistic face.
        if (ready?.face?.pending != null) return@withLock
        val view = try {
            services.api.view(roomId, artifactId)
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so a cancelled refresh never becomes Failed or attaches a
            // Refused notice.
            throw cancelled
        } catch (failure: Exception) {
            val error = ApiError.wrap(failure)
            services.logger.warning(
                "setting_view_failed",
                mapOf("artifact" to artifactId, "reason" to error.logReason),
            )
            val shown = ready
            // A Ready face already on screen survives the failure with a Refused notice. Only a
            // load with nothing shown moves to Failed.
            mutablePhase.value = if (shown != null) {
                shown.copy(notice = SettingNotice.Refused(error))
            } else {
                SettingPhase.Failed(error)
            }
            return@withLock
        }
        show(view, notice)
    }

    /** Build the ready state from a decoded view — a surface with no
     *  owner is the "can't render" fallback. */
    suspend fun show(view: SettingArtifactView, notice: SettingNotice? = null) {
        // Checked before the owner lookup, so a too-new record always reports SchemaTooNew even
        // when its surface is also unknown.
        if (view.schemaVersion > MAX_SCHEMA_VERSION) {
            // The whole record is beyond this device's epoch: surface
            // the named fallback BEFORE anything else touches it.
            mutablePhase.value = SettingPhase.Fallback(
                FallbackReason.SchemaTooNew, view.schemaVersion.toInt(),
            )
            return
        }

        val owner = services.owner(view.surface.raw)
        if (owner == null) {
            services.logger.warning(
                "setting_surface_unknown",
                mapOf("surface" to view.surface.raw, "artifact" to artifactId),
            )
            mutablePhase.value = SettingPhase.Fallback(
                FallbackReason.UnknownType, view.schemaVersion.toInt(),
            )
            return
        }

        val card = SettingCard(
            roomId = roomId,
            target = view.proposal.filled(),
            localizer = services.localizer,
        )
        val current = read(owner, card)
        val applier = applierOf(view, owner)
        val undo = undoCheck(view, applier, current)
        val realFace = SettingFace.shown(view, current)

        val face = SettingFace(
            view = view,
            values = realFace,
            applier = applier,
            mine = view.mine ?: services.personal(roomId),
            undoable = undo == UndoCheck.Allowed,
            writable = owner.writable,
        )

        // The deviation case is only "ChangedSince" when this user is
        // allowed to see undo at all — never hint at things you cannot act
        // on.
        val deviation = if (undo == UndoCheck.ChangedSince && face.mine) {
            SettingNotice.ChangedSince
        } else {
            null
        }
        // A notice passed by the caller takes precedence, so a ChangedSince deviation is not shown
        // whenever one is supplied.
        mutablePhase.value = SettingPhase.Ready(
            face = face,
            owner = owner,
            card = card,
            notice = notice ?: deviation,
        )
    }

    suspend fun read(owner: SettingSurfaceOwner, card: SettingCard): Map<String, JsonElement>? = try {
        owner.read(card)
    } catch (cancelled: CancellationException) {
        // Rethrown so coroutine cancellation isn't logged and swallowed as a null reading.
        throw cancelled
    } catch (failure: Exception) {
        services.logger.warning(
            "setting_read_failed",
            mapOf(
                "surface" to owner.surface,
                "reason" to ApiError.wrap(failure).logReason,
            ),
        )
        // A failed read doesn't fail the card. The null reading makes undoCheck report
        // ChangedSince for an Applied, device-applied record.
        null
    }

    /** Which mapping flavor governs this record, if the sender made it
     *  legible. An unknown applier is logged and yields null. */
    private fun applierOf(
        view: SettingArtifactView,
        owner: SettingSurfaceOwner,
    ): SettingApplier? = when (val by = view.appliedBy) {
        // A record without appliedBy inherits the owner's default applier. Only an Unknown value
        // yields null, and undoCheck treats null as not Device and allows undo.
        null -> owner.applier
        life.lifeos.core.contracts.SettingApplier.Server -> SettingApplier.Server
        life.lifeos.core.contracts.SettingApplier.Device -> SettingApplier.Device
        is life.lifeos.core.contracts.SettingApplier.Unknown -> {
            services.logger.warning(
                "setting_applier_unknown",
                mapOf("artifact" to artifactId, "applier" to by.raw),
            )
            null
        }
    }

    /**
     * Deviation detection: compare the current reading to the applied
     * proposal.
     */
    private fun undoCheck(
        view: SettingArtifactView,
        applier: SettingApplier?,
        current: Map<String, JsonElement>?,
    ): UndoCheck {
        // Only Applied records applied on the device are compared with the current reading. Any
        // other state or applier allows undo.
        if (view.state != SettingState.Applied) return UndoCheck.Allowed
        if (applier != SettingApplier.Device) return UndoCheck.Allowed
        // An unreadable reading is treated as a deviation: undo would
        // clobber whatever the user now has, so we decline rather than guess.
        val last = current ?: return UndoCheck.ChangedSince
        if (!last.matches(view.proposal.filled())) return UndoCheck.ChangedSince
        // Still Applied on its own device, reading still matches — but if
        // there is no `previous` there is nothing to undo TO.
        if (view.previous == null) {
            services.logger.warning("setting_previous_missing", mapOf("artifact" to artifactId))
            // PreviousMissing, unlike ChangedSince, turns undo off without raising any notice, so
            // the card just hides undo with no hint why.
            return UndoCheck.PreviousMissing
        }
        return UndoCheck.Allowed
    }

    private enum class UndoCheck { Allowed, ChangedSince, PreviousMissing }

    private companion object {
        /** The schema epoch this client understands; records reporting
         *  beyond it render the named fallback. */
        const val MAX_SCHEMA_VERSION = 1L
    }
}
