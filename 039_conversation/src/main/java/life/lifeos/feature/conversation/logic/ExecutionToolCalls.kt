package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionModelCalls
import life.lifeos.core.contracts.RoomExecutionToolCall
import life.lifeos.core.contracts.RoomExecutionToolCallKind
import life.lifeos.core.contracts.RoomExecutionToolCalls
import life.lifeos.core.designsystem.StepItem
import life.lifeos.core.designsystem.ToolCallLine
import life.lifeos.core.designsystem.ToolCalls
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

internal object ExecutionToolCalls {
    /** The calls recorded for this message, shaped for the shared transcript thread; null when there is nothing to show. */
    fun of(
        calls: RoomExecutionToolCalls?,
        models: ExecutionModelCalls?,
        live: Boolean,
        localizer: Localizer,
    ): ToolCalls? {
        // The recorded calls and the rendered lines. A handoff disappears from the transcript entirely.
        val recorded = calls?.items.orEmpty().filterNot(ExecutionHandoffs::isHandoff)
        // Model calls count only when the model call list would show them.
        val models = models?.takeIf { ExecutionModelCallList.shows(it) }
        // Omitted calls alone do not produce a thread. Something must remain after handoffs are
        // dropped, or model calls must be shown.
        if (recorded.isEmpty() && models == null) return null
        // A missing or negative omitted count counts as zero, so it never lowers the title count
        // or shows the omitted notice.
        val omitted = calls?.omitted?.toLong()?.coerceAtLeast(0) ?: 0L
        // With model calls shown the title names them; otherwise it counts every recorded tool call.
        val title = if (models != null) {
            localizer.text(StringKeys.chatModelCallsTitle)
        } else {
            // Handoffs are excluded from this count, but omitted calls are added. For example, 3
            // recorded plus 2 omitted gives 5.
            localizer.text(StringKeys.chatToolCallsTitle, mapOf("count" to (recorded.size + omitted)))
        }
        val lines = ToolCallRuns.of(recorded).map { run ->
            // The reply itself — not a log about sending it.
            val reply = reply(run.call)
            // A reply with blank text falls back to an ordinary call line rather than vanishing.
            reply ?: line(run, live, localizer)
        }
        // Never silent: the caller can see that more happened than is listed.
        val omittedNotice =
            if (omitted > 0) localizer.text(StringKeys.chatToolCallsOmitted, mapOf("count" to omitted)) else null
        return ToolCalls(
            title = title,
            lines = lines,
            omitted = omittedNotice,
            models = models?.let { ExecutionModelCallList.details(it, live, localizer) },
        )
    }

    private fun reply(call: RoomExecutionToolCall): ToolCallLine? {
        val text = call.text.orEmpty().trim()
        if (call.kind != RoomExecutionToolCallKind.Reply || text.isEmpty()) return null
        return ToolCallLine.Reply(id = call.id, text = text)
    }

    private fun line(run: ToolCallRun, live: Boolean, localizer: Localizer): ToolCallLine {
        val call = ToolCallReading(run.call, live)
        // The trailing ellipsis is dropped so the activity phrase can sit inside the summary and
        // repeat templates.
        val activity = (ExecutionText.activityKey(call.activity) ?: StringKeys.chatExecutionActivityUsingTool)
            .let { localizer.text(it).removeSuffix("…") }
        // A label the call carries accounts for the action; the generic phrasing stays when it is missing.
        val accounted = call.summary?.takeIf(String::isNotBlank)
            ?.let { localizer.text(StringKeys.nativeChatToolCallsWithSummary, mapOf("activity" to activity, "summary" to it)) }
            ?: activity
        // Consecutive calls grouped into one run render as a single line carrying the run's count.
        val title =
            if (run.count > 1) localizer.text(StringKeys.chatToolCallsRepeated, mapOf("text" to accounted, "count" to run.count))
            else accounted
        // A spoken phrasing of the call and its state.
        val spoken = localizer.text(
            StringKeys.nativeChatToolCallsSpoken,
            mapOf("call" to title, "state" to localizer.text(call.stateKey)),
        )
        return ToolCallLine.Call(step = StepItem(call.id, title, call.stepState), spoken = spoken)
    }

    /** True when any recorded call is a reply. */
    fun hasReplies(calls: RoomExecutionToolCalls?): Boolean =
        calls?.items.orEmpty().any { it.kind == RoomExecutionToolCallKind.Reply }
}
