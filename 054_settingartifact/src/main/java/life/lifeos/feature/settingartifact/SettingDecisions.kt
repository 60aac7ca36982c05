package life.lifeos.feature.settingartifact

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.network.ApiError

/**
 * The one decision protocol. Both artifact families the device can hold
 * settle here — a server-side proposal is decided with the server
 * (revision-checked), and a device-surface change with the device — but
 * the choices, the in-flight marker, the revision conflict and the
 * failure notice are answered once.
 *
 * Every write settles its outcome before the consequence: the server
 * decision before the device preference, the write before the fresh
 * read. A failure then names what failed without lying about what it
 * already changed. Logs carry only the artifact id or surface and the
 * error's log reason, never a value.
 */
class SettingDecisions(private val model: SettingCardModel, private val services: SettingServices) {
    /** An artifact choice — launches the suspend protocol. */
    fun decide(choice: SettingChoice) {
        services.work.launch { decideNow(choice) }
    }

    /** A local edit committed at once: a switch, segment or a field's
     *  confirmation. */
    fun edit(values: Map<String, JsonElement>) {
        services.work.launch { editNow(values) }
    }

    /** A bounded action the surface offers. */
    fun perform(action: String) {
        services.work.launch { performNow(action) }
    }

    suspend fun decideNow(choice: SettingChoice) {
        val ready = model.ready ?: return
        val face = ready.face
        // One decision at a time: a choice made while another is in flight is dropped, not queued.
        if (face.pending != null) return
        val allowed = if (choice == SettingChoice.Undo) face.undoes else face.decides
        if (!allowed) return
        val device = face.applier == SettingApplier.Device
        // The shown previous value is recorded before anything changes.
        // Reading once here keeps the intent and the wire request on the
        // same bytes, and refuses the apply outright should the read fail.
        val previous = if (device && choice == SettingChoice.Apply) {
            // A failed read has already set its notice; returning here leaves nothing pending and
            // sends no request.
            devicePrevious(ready) ?: return
        } else {
            null
        }
        // Marked pending only after the previous value is secured, so a refused read never shows a
        // spinner.
        model.change { it.copy(face = it.face.copy(pending = SettingPending.Decision(choice)), notice = null) }
        val view = face.view
        val intent = intentOf(choice, view.revision, previous)
        val answer = try {
            services.api.decide(model.roomId, model.artifactId, SettingChoiceRequest(services.clientRequestId(intent), choice, view.revision, previous))
        } catch (failure: CancellationException) {
            model.change { it.copy(face = it.face.copy(pending = null)) }
            throw failure
        } catch (failure: Exception) {
            refused(intent, ApiError.wrap(failure))
            return
        }
        // Settled before the device write: the server decision is final even if the device step
        // fails next.
        services.settle(intent)
        // Only device-applied artifacts touch the device; the shown previous is the undo fallback
        // when the answer lacks one.
        val notice = if (device) applyOnDevice(choice, answer, view.previous?.filled()) else null
        model.change { it.copy(face = it.face.copy(pending = null)) }
        model.show(answer, notice)
    }

    suspend fun editNow(values: Map<String, JsonElement>) {
        val ready = model.ready ?: return
        if (!ready.face.editable) return
        val before = ready.face.values
        model.change { it.copy(face = it.face.copy(values = before + values, pending = SettingPending.Write), notice = null) }
        val failure = attempt("setting_write_failed", ready) { ready.owner.write(ready.card, values) }
        // On success a fresh read wins, falling back to the optimistic values if the read fails;
        // on failure the pre-edit values return.
        val settled = if (failure == null) model.read(ready.owner, ready.card) ?: (before + values) else before
        // Counts only writes that succeeded.
        val edits = ready.face.edits + if (failure == null) 1 else 0
        model.change { it.copy(face = it.face.copy(values = settled, pending = null, edits = edits), notice = failure) }
    }

    suspend fun performNow(action: String) {
        val ready = model.ready ?: return
        if (!ready.face.operable) return
        model.change { it.copy(face = it.face.copy(pending = SettingPending.Action(action)), notice = null) }
        val failure = attempt("setting_action_failed", ready) { ready.owner.perform(ready.card, action) }
        // Read even after a failed action, since it may have changed values partway; a failed read
        // keeps the shown values.
        val current = model.read(ready.owner, ready.card)
        model.change { it.copy(face = it.face.copy(values = current ?: it.face.values, pending = null), notice = failure) }
    }

    /** Deterministic in the artifact, the choice, the revision and the
     *  shown previous bytes, so a retried decision yields the same
     *  client request id. */
    private fun intentOf(choice: SettingChoice, revision: String, previous: Map<String, JsonElement>?): String {
        val base = "${model.artifactId}:${choice.raw}:$revision"
        return if (previous == null) {
            base
        } else {
            // Sorting makes the id independent of map order: {b:1, a:2} and {a:2, b:1} both encode
            // as {"a":2,"b":1}.
            base + ":" + contractJson.encodeToString(VALUES, previous.toSortedMap())
        }
    }

    /** The device's current values for the shown proposal keys; null
     *  when the read fails. */
    private suspend fun devicePrevious(ready: SettingPhase.Ready): Map<String, JsonElement>? {
        var current: Map<String, JsonElement>? = null
        val failure = attempt("setting_read_failed", ready) { current = ready.owner.read(ready.card) }
        if (failure != null) model.change { it.copy(notice = failure) }
        // A missing proposal yields an empty key set, so a successful read returns an empty map,
        // not null.
        val keys = ready.face.view.proposal.orEmpty().keys
        return current?.filterKeys { it in keys }
    }

    /** The device write that materializes the decision. Failure is a
     *  notice with the decision already recorded. */
    private suspend fun applyOnDevice(choice: SettingChoice, answer: SettingArtifactView, shownPrevious: Map<String, JsonElement>?): SettingNotice? {
        val ready = model.ready ?: return null
        val values = when (choice) {
            SettingChoice.Apply -> answer.proposal.filled()
            // Neither the answer nor the shown view holds a previous value, so the device is left
            // as is and ChangedSince is shown.
            SettingChoice.Undo -> answer.previous?.filled() ?: shownPrevious ?: return missingPrevious()
            else -> return null
        }
        return attempt("setting_device_apply_failed", ready) { ready.owner.applyDecided(ready.card, values) }
    }

    private fun missingPrevious(): SettingNotice {
        services.logger.error("setting_previous_missing", mapOf("artifact" to model.artifactId, "stage" to "undo"))
        return SettingNotice.ChangedSince
    }

    /** A refusal names `not_allowed`, `not_yours`, `revision_conflict` or
     *  `surface_unsupported`; only an `ApiError.Failure` settles the
     *  intent, so an unreachable backend leaves the choice retryable. */
    private suspend fun refused(intent: String, failure: ApiError) {
        // Transport failures leave the intent open so the same choice can be retried under the
        // same id.
        if (failure is ApiError.Failure) services.settle(intent)
        services.logger.warning("setting_decision_refused", mapOf("artifact" to model.artifactId, "reason" to failure.logReason))
        model.change { it.copy(face = it.face.copy(pending = null)) }
        val notice = SettingNotice.Refused(failure)
        when (failure.code) {
            REVISION_CONFLICT, NOT_ALLOWED, NOT_YOURS -> model.refresh(notice)
            // The device cannot host this surface: show the refusal and
            // open the owner's route to it, if there is one.
            SURFACE_UNSUPPORTED -> {
                model.change { it.copy(notice = notice) }
                // Re-reads the model because the phase may have changed during the request.
                model.ready?.let { ready -> ready.owner.route(ready.card)?.let { services.open(it) } }
            }
            else -> model.change { it.copy(notice = notice) }
        }
    }

    /** Runs a device step; a failure is logged under [event] and returned
     *  as a refusal notice, cancellation passes through. */
    private suspend fun attempt(event: String, ready: SettingPhase.Ready, block: suspend () -> Unit): SettingNotice? {
        return try {
            block()
            null
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            val failure = ApiError.wrap(error)
            services.logger.warning(event, mapOf("surface" to ready.owner.surface, "reason" to failure.logReason))
            SettingNotice.Refused(failure)
        }
    }

    private companion object {
        /**
         * Nullable values let one serializer encode both nullable and non-null value maps.
         */
        val VALUES: KSerializer<Map<String, JsonElement?>> = MapSerializer(String.serializer(), JsonElement.serializer().nullable)
        const val REVISION_CONFLICT = "setting_revision_conflict"
        const val NOT_ALLOWED = "setting_decision_not_allowed"
        const val NOT_YOURS = "setting_decision_not_yours"
        const val SURFACE_UNSUPPORTED = "setting_surface_unsupported"
    }
}
