package life.lifeos.feature.settingartifact

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.featurekit.settings.SettingApplier

/**
 * The derived face of one view and the execution target: the view state,
 * the executing applier, the caller's identity — and the values the face
 * begins from.
 */
data class SettingFace(
    /** The last served view. */
    val view: SettingArtifactView,
    /** The values the card's controls hold. */
    val values: Map<String, JsonElement>,
    /** The control applier, or `null` when none is available. */
    val applier: SettingApplier?,
    /** True only on the artifact's own chat. */
    val mine: Boolean,
    val undoable: Boolean,
    /** Whether the controls may be touched at all. */
    val writable: Boolean = true,
    /** A write in flight. */
    val pending: SettingPending? = null,
    /** Revisions applied so far. */
    val edits: Int = 0,
) {
    /** The executing surface: an applier exists and it is the caller's own artifact. */
    private val acting: Boolean get() = mine && applier != null

    /** The applicable state edits inline. */
    val operable: Boolean get() = acting && view.state == SettingState.Edit && pending == null

    /** The controls are truly operable once writable. */
    val editable: Boolean get() = operable && writable

    /**
     * Proposals are decided rather than edited, so this ignores pending and writable.
     */
    val decides: Boolean get() = acting && view.state == SettingState.Proposal

    val undoes: Boolean get() = acting && view.state == SettingState.Applied && undoable

    companion object {
        /**
         * In each merge the right-hand map wins on shared keys, and a null side counts as empty.
         */
        fun shown(view: SettingArtifactView, current: Map<String, JsonElement>?): Map<String, JsonElement> =
            when (view.state) {
                // The proposal is laid over the current values.
                SettingState.Proposal, SettingState.Applied, is SettingState.Unknown ->
                    (current ?: emptyMap()) + view.proposal.filled()
                // Current values override the previous ones: previous {a=1, b=2} with current
                // {b=3} shows {a=1, b=3}.
                SettingState.Undone ->
                    view.previous.filled() + (current ?: emptyMap())
                // Here the current values win over the proposal.
                SettingState.Edit, SettingState.Declined ->
                    view.proposal.filled() + (current ?: emptyMap())
            }
    }
}

/** A served value map as the surfaces take it: a JSON null stays as JsonNull, so its key stays present. */
internal fun Map<String, JsonElement?>?.filled(): Map<String, JsonElement> = orEmpty().mapValues { it.value ?: JsonNull }
