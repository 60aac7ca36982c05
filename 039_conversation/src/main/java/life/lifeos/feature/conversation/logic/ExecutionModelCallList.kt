/*
 * Turns a run's record of model calls into timeline rows and footnotes for two views: a compact
 * one that keeps only the newest calls, and a full one that lists every call. Both views build
 * rows through line, which first resolves the display state through shownState. It then makes an
 * opinion row for Reference and Aggregator calls and a step row for any other role. Notes are
 * gathered with listOfNotNull, so each note appears only when its condition holds, in a fixed
 * order. All visible text comes from the passed Localizer, and the object keeps no state between
 * calls.
 */
package life.lifeos.feature.conversation.logic

import kotlin.collections.listOfNotNull
import life.lifeos.core.contracts.ExecutionModelCall
import life.lifeos.core.contracts.ExecutionModelCallRole
import life.lifeos.core.contracts.ExecutionModelCallState
import life.lifeos.core.contracts.ExecutionModelCalls
import life.lifeos.core.designsystem.ModelCallKind
import life.lifeos.core.designsystem.ModelCallLine
import life.lifeos.core.designsystem.ModelCallList
import life.lifeos.core.designsystem.ModelCallNote
import life.lifeos.core.designsystem.OpinionText
import life.lifeos.core.designsystem.StepState
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Maps execution model calls to the design-system call timeline used by the Live and Details views.
 */
object ExecutionModelCallList {

    /** Number of newest calls shown in the Live timeline. */
    const val LIVE_SHOWN = 4

    /**
     * Joins role with model and status with attempt, giving identities such as "<role text> ·
     * <model>".
     */
    private const val SEPARATOR = " · "

    /**
     * True only for a non-null record that has at least one item, an omitted count above zero, or
     * the unknown flag set. A record with none of these shows nothing.
     */
    fun shows(calls: ExecutionModelCalls?): Boolean {
        return calls != null && (calls.items.isNotEmpty() || calls.omitted > 0 || calls.unknown)
    }

    /**
     * Returns null exactly when shows is false.
     */
    fun live(calls: ExecutionModelCalls?, live: Boolean, localizer: Localizer): ModelCallList? {
        if (calls == null || !shows(calls)) return null

        // Keeps the last LIVE_SHOWN items. With 6 items, the last 4 are shown and hidden is 2,
        // which adds the "more" note with count 2. With 3 items, hidden is 0 and no note is added.
        // hidden counts only trimmed items, not calls.omitted.
        val shown = calls.items.takeLast(LIVE_SHOWN)
        val hidden = calls.items.size - shown.size
        return ModelCallList(
            lines = shown.map { line(it, live, localizer) },
            notes = listOfNotNull(
                ModelCallNote(
                    testId = "model-calls-more",
                    text = localizer.text(
                        StringKeys.chatModelCallsMore,
                        mapOf("count" to hidden),
                    ),
                ).takeIf { hidden > 0 },
                note("model-calls-unknown", StringKeys.chatModelCallsUnknown, localizer)
                    .takeIf { calls.unknown },
            ),
        )
    }

    /**
     * Maps every item with no trimming. Notes come in the order degraded, unknown, omitted.
     */
    fun details(calls: ExecutionModelCalls, live: Boolean, localizer: Localizer): ModelCallList {
        val omitted = calls.omitted.toLong()
        return ModelCallList(
            lines = calls.items.map { line(it, live, localizer) },
            notes = listOfNotNull(
                note("model-calls-degraded", StringKeys.chatModelCallsDegraded, localizer)
                    .takeIf { calls.degraded },
                note("model-calls-unknown", StringKeys.chatModelCallsUnknown, localizer)
                    .takeIf { calls.unknown },
                ModelCallNote(
                    testId = "model-calls-omitted",
                    text = localizer.text(
                        StringKeys.chatModelCallsOmitted,
                        mapOf("count" to omitted),
                    ),
                ).takeIf { omitted > 0L },
            ),
        )
    }

    /** Outside the live view, a call still marked running is shown as unknown. */
    internal fun shownState(call: ExecutionModelCall, live: Boolean): ExecutionModelCallState =
        if (!live && call.state == ExecutionModelCallState.Running) {
            // A Running call rendered with live false therefore gets the unknown label and the
            // Pending step state.
            ExecutionModelCallState.UnknownValue
        } else {
            call.state
        }

    /**
     * Example: a Main call on model "m" with attempt 1 in state Failed. Its identity is "<main
     * text> · m" and its outcome is "<failed text> · <attempt text with count 2>". With attempt 0
     * the outcome is the status alone. An Unknown role has no label, so the identity is just the
     * model.
     */
    internal fun line(call: ExecutionModelCall, live: Boolean, localizer: Localizer): ModelCallLine {
        val state = shownState(call, live)
        val roleText = roleKey(call.role)?.let(localizer::text)
        val target = roleText?.let { "$it$SEPARATOR${call.model}" } ?: call.model
        // The attempt is counted from zero, so the shown number adds one.
        val displayAttempt = call.attempt.toInt() + 1
        val status = localizer.text(stateKey(state))
        val attempt = if (call.attempt.toInt() > 0) {
            "$status$SEPARATOR${localizer.text(StringKeys.chatModelCallsAttempt, mapOf("count" to displayAttempt))}"
        } else {
            status
        }
        // Reference and Aggregator rows carry an answer that can be shown or hidden. Main and
        // unknown roles become plain steps.
        val kind = if (call.role == ExecutionModelCallRole.Reference ||
            call.role == ExecutionModelCallRole.Aggregator
        ) {
            ModelCallKind.Opinion(opinionText(call, state, localizer))
        } else {
            ModelCallKind.Step(stepState(state))
        }
        return ModelCallLine(
            id = call.id,
            identity = target,
            outcome = attempt,
            kind = kind,
        )
    }

    /**
     * The answer is passed only for a Completed call with a non-empty answer. A placeholder
     * appears when no answer is passed and the answer is not flagged truncated. The placeholder
     * reads pending when running, not saved when completed without an answer, and unavailable
     * otherwise.
     */
    private fun opinionText(
        call: ExecutionModelCall,
        state: ExecutionModelCallState,
        localizer: Localizer,
    ) = OpinionText(
        answer = call.answer?.takeIf {
            state == ExecutionModelCallState.Completed && it.isNotEmpty()
        },
        placeholder = if (
            (state != ExecutionModelCallState.Completed || call.answer.isNullOrEmpty()) &&
                call.answerTruncated != true
        ) {
            localizer.text(
                when (state) {
                    ExecutionModelCallState.Running ->
                        StringKeys.chatModelCallsAnswerPending
                    ExecutionModelCallState.Completed ->
                        StringKeys.chatModelCallsAnswerNotSaved
                    else -> StringKeys.chatModelCallsAnswerUnavailable
                },
            )
        } else {
            // A truncated answer gets no placeholder. The truncation text is set instead, and for
            // a completed call it sits alongside the answer when one exists.
            null
        },
        truncation = localizer.text(StringKeys.chatModelCallsAnswerTruncated)
            .takeIf { call.answerTruncated == true },
        show = localizer.text(StringKeys.chatModelCallsShowAnswer),
        hide = localizer.text(StringKeys.chatModelCallsHideAnswer),
    )

    private fun roleKey(role: ExecutionModelCallRole): StringKey? =
        when (role) {
            ExecutionModelCallRole.Reference -> StringKeys.chatModelCallsRoleReference
            ExecutionModelCallRole.Aggregator -> StringKeys.chatModelCallsRoleAggregator
            ExecutionModelCallRole.Main -> StringKeys.chatModelCallsRoleMain
            is ExecutionModelCallRole.Unknown -> null
        }

    private fun stateKey(state: ExecutionModelCallState): StringKey =
        when (state) {
            ExecutionModelCallState.Running -> StringKeys.chatModelCallsStateRunning
            ExecutionModelCallState.Completed -> StringKeys.chatModelCallsStateCompleted
            ExecutionModelCallState.Failed -> StringKeys.chatModelCallsStateFailed
            ExecutionModelCallState.Cancelled -> StringKeys.chatModelCallsStateCancelled
            // UnknownValue, which includes Running calls outside the live view, shares the unknown
            // label with any unrecognized state.
            ExecutionModelCallState.UnknownValue,
            is ExecutionModelCallState.Unknown -> StringKeys.chatModelCallsStateUnknown
        }

    private fun stepState(state: ExecutionModelCallState): StepState =
        when (state) {
            ExecutionModelCallState.Running -> StepState.Active
            ExecutionModelCallState.Completed -> StepState.Done
            ExecutionModelCallState.Failed -> StepState.Failed
            // Cancelled and UnknownValue both show as Pending, while an unrecognized state passes
            // its raw value into StepState.Unknown.
            ExecutionModelCallState.Cancelled,
            ExecutionModelCallState.UnknownValue -> StepState.Pending
            is ExecutionModelCallState.Unknown -> StepState.Unknown(state.raw)
        }

    private fun note(testId: String, key: StringKey, localizer: Localizer) =
        ModelCallNote(testId, localizer.text(key))
}
