/*
 * Turns a room execution's status, progress activity, error code and Telegram delivery state into
 * localized caption strings. `current` takes the timeline's current execution only while it is
 * busy. It builds a TurnSituation from the set of requested stop ids and from the queue head, then
 * hands off to `status`. `status` checks a fixed priority of cases before it falls back to the
 * plain status caption. The key tables map enum values to StringKeys, and the activity, detail and
 * media tables return null for values with no caption, so callers can fall back.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomExecutionTelegramDeliveryState
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.TimelineState
import life.lifeos.core.sync.isBusy

/**
 * Maps execution status, progress activity and delivery state to localized captions.
 */
object ExecutionText {
    /**
     * Cases are tried in order, and the first match wins. Stopping beats everything, including
     * awaiting input. Awaiting viewer input applies only while the status is busy.
     */
    fun status(
        execution: RoomExecution,
        situation: TurnSituation,
        localizer: Localizer,
    ): String = when {
        // A stop request recorded in the situation overrides the execution's own status, so the
        // stopping caption shows even while the execution still reports Running or Queued.
        situation.stopping || execution.status == ExecutionStatus.Stopping ->
            localizer.text(StringKeys.chatExecutionStatusStopping)
        execution.status.isBusy && ExecutionInput.awaitsViewer(execution) ->
            localizer.text(StringKeys.nativeRoomListAgentAwaitingInput)
        else -> {
            val activity = execution.progress?.activity
            // This is non-null only for GeneratingImage and GeneratingVideo.
            val media = activity?.let(::mediaKindKey)
            val code = execution.error?.code
            // The media branch sits ahead of the activity branch. For example, GeneratingImage
            // while Dispatching yields the media template with the image kind and the dispatching
            // media status. The same activity while Running skips this branch and reaches the
            // activity branch.
            if (
                media != null &&
                (execution.status == ExecutionStatus.Queued || execution.status == ExecutionStatus.Dispatching)
            ) {
                localizer.text(
                    StringKeys.nativeExecutionMediaStatus,
                    mapOf(
                        "kind" to localizer.text(media),
                        "status" to localizer.text(mediaStatusKey(execution.status)),
                    ),
                )
            } else if (
                activity != null &&
                (
                    execution.status == ExecutionStatus.Dispatching ||
                        execution.status == ExecutionStatus.Running
                    )
            ) {
                // activityText returns null only for an Unknown activity without usable detail. In
                // that case the plain status caption is used, such as the dispatching caption for
                // Dispatching.
                activityText(activity, execution.progress?.detail, localizer)
                    ?: localizer.text(statusKey(execution.status))
            } else if (
                (execution.status == ExecutionStatus.Failed || execution.status == ExecutionStatus.Cancelled) &&
                code != null
            ) {
                // Failure codes are shown as localized text rather than raw codes.
                failureText(localizer, code)
            } else if (situation.leadsQueue && execution.status == ExecutionStatus.Queued) {
                // The execution at the head of the queue is captioned as running even though its
                // status is still Queued.
                localizer.text(StringKeys.chatExecutionStatusRunning)
            } else {
                // This also covers Failed and Cancelled executions that have no error code.
                localizer.text(statusKey(execution.status))
            }
        }
    }

    /**
     * Returns null when there is no current execution or when it is not busy. The stopping flag
     * comes from membership of the execution id in `requested`, and the queue lead is judged
     * against every execution in the timeline.
     */
    fun current(
        state: TimelineState,
        requested: Set<String>,
        localizer: Localizer,
    ): String? = state.currentExecution?.takeIf { it.status.isBusy }?.let { current ->
        status(
            execution = current,
            situation = TurnSituation(
                stopping = current.id in requested,
                leadsQueue = QueueHead.leads(current, state.executions.values),
            ),
            localizer = localizer,
        )
    }

    /** Owner-facing Telegram delivery state key. */
    fun deliveryKey(state: RoomExecutionTelegramDeliveryState): StringKey = when (state) {
        RoomExecutionTelegramDeliveryState.Queued -> StringKeys.chatExecutionDeliveryQueued
        RoomExecutionTelegramDeliveryState.Dispatching -> StringKeys.chatExecutionDeliveryDispatching
        RoomExecutionTelegramDeliveryState.Delivered -> StringKeys.chatExecutionDeliveryDelivered
        RoomExecutionTelegramDeliveryState.NotSent -> StringKeys.chatExecutionDeliveryNotSent
        RoomExecutionTelegramDeliveryState.Refused -> StringKeys.chatExecutionDeliveryRefused
        // Uncertain and every unrecognised delivery value share the uncertain caption.
        RoomExecutionTelegramDeliveryState.Uncertain,
        is RoomExecutionTelegramDeliveryState.Unknown,
        -> StringKeys.chatExecutionDeliveryUncertain
    }

    /**
     * A non-empty detail takes priority. It fills the activity's detail template when one exists,
     * and otherwise the raw detail string is returned unchanged. For example, Thinking with a
     * detail shows the detail verbatim. An empty detail counts as absent, so the generic activity
     * caption is used instead.
     */
    private fun activityText(
        activity: ExecutionActivity,
        detail: String?,
        localizer: Localizer,
    ): String? {
        if (!detail.isNullOrEmpty()) {
            return detailKey(activity)?.let { key -> localizer.text(key, mapOf("detail" to detail)) } ?: detail
        }
        return activityKey(activity)?.let(localizer::text)
    }

    /**
     * Unknown statuses are captioned as running. Cancelled borrows the conversation message key
     * rather than a chatExecutionStatus key.
     */
    internal fun statusKey(status: ExecutionStatus): StringKey = when (status) {
        ExecutionStatus.Queued -> StringKeys.chatExecutionStatusQueued
        ExecutionStatus.Dispatching -> StringKeys.chatExecutionStatusDispatching
        ExecutionStatus.Running,
        is ExecutionStatus.Unknown,
        -> StringKeys.chatExecutionStatusRunning
        ExecutionStatus.Stopping -> StringKeys.chatExecutionStatusStopping
        ExecutionStatus.Completed -> StringKeys.chatExecutionStatusCompleted
        ExecutionStatus.Failed -> StringKeys.chatExecutionStatusFailed
        ExecutionStatus.Cancelled -> StringKeys.conversationMessageCancelled
        ExecutionStatus.Uncertain -> StringKeys.chatExecutionStatusUncertain
    }

    /**
     * Unknown activities map to null, which makes activityText, and in turn `status`, fall back to
     * the status caption.
     */
    internal fun activityKey(activity: ExecutionActivity): StringKey? = when (activity) {
        ExecutionActivity.Thinking -> StringKeys.chatExecutionActivityThinking
        ExecutionActivity.Searching -> StringKeys.chatExecutionActivitySearching
        ExecutionActivity.Reading -> StringKeys.chatExecutionActivityReading
        ExecutionActivity.Writing -> StringKeys.chatExecutionActivityWriting
        ExecutionActivity.GeneratingImage -> StringKeys.chatExecutionActivityGeneratingImage
        ExecutionActivity.GeneratingVideo -> StringKeys.chatExecutionActivityGeneratingVideo
        ExecutionActivity.UsingTool -> StringKeys.chatExecutionActivityUsingTool
        ExecutionActivity.WorkingWithMemory -> StringKeys.chatExecutionActivityWorkingWithMemory
        ExecutionActivity.ReadingSkill -> StringKeys.chatExecutionActivityReadingSkill
        ExecutionActivity.ListingSkills -> StringKeys.chatExecutionActivityListingSkills
        ExecutionActivity.ManagingSkill -> StringKeys.chatExecutionActivityManagingSkill
        ExecutionActivity.WorkingInTerminal -> StringKeys.chatExecutionActivityWorkingInTerminal
        ExecutionActivity.WorkingWithProcesses -> StringKeys.chatExecutionActivityWorkingWithProcesses
        ExecutionActivity.PreparingAgent -> StringKeys.chatExecutionActivityPreparingAgent
        ExecutionActivity.RetryingModel -> StringKeys.chatExecutionActivityRetryingModel
        ExecutionActivity.ViewingPage -> StringKeys.chatExecutionActivityViewingPage
        ExecutionActivity.Clicking -> StringKeys.chatExecutionActivityClicking
        ExecutionActivity.Typing -> StringKeys.chatExecutionActivityTyping
        ExecutionActivity.Scrolling -> StringKeys.chatExecutionActivityScrolling
        ExecutionActivity.InspectingPage -> StringKeys.chatExecutionActivityInspectingPage
        ExecutionActivity.SigningIn -> StringKeys.chatExecutionActivitySigningIn
        ExecutionActivity.EnteringCode -> StringKeys.chatExecutionActivityEnteringCode
        ExecutionActivity.AskingOwner -> StringKeys.chatExecutionActivityAskingOwner
        ExecutionActivity.OfferingConnection -> StringKeys.chatExecutionActivityOfferingConnection
        ExecutionActivity.CheckingTools -> StringKeys.chatExecutionActivityCheckingTools
        ExecutionActivity.BuildingCard -> StringKeys.chatExecutionActivityBuildingCard
        is ExecutionActivity.Unknown -> null
    }

    /**
     * Only these six activities have a template that embeds the detail. Every other activity that
     * has detail shows the detail text directly.
     */
    internal fun detailKey(activity: ExecutionActivity): StringKey? = when (activity) {
        ExecutionActivity.Searching -> StringKeys.nativeExecutionDetailSearching
        ExecutionActivity.Reading -> StringKeys.nativeExecutionDetailReading
        ExecutionActivity.Writing -> StringKeys.nativeExecutionDetailWriting
        ExecutionActivity.GeneratingImage -> StringKeys.nativeExecutionDetailGeneratingImage
        ExecutionActivity.GeneratingVideo -> StringKeys.nativeExecutionDetailGeneratingVideo
        ExecutionActivity.UsingTool -> StringKeys.nativeExecutionDetailUsingTool
        else -> null
    }

    /**
     * This picks the media kind for the queued and dispatching media caption. Only image and video
     * generation count as media.
     */
    private fun mediaKindKey(activity: ExecutionActivity): StringKey? = when (activity) {
        ExecutionActivity.GeneratingImage -> StringKeys.mediaKindImage
        ExecutionActivity.GeneratingVideo -> StringKeys.mediaKindVideo
        else -> null
    }

    /**
     * `status` calls this only when the status is Queued or Dispatching, so the else branch
     * effectively stands for Dispatching.
     */
    private fun mediaStatusKey(status: ExecutionStatus): StringKey = when (status) {
        ExecutionStatus.Queued -> StringKeys.mediaStatusQueued
        else -> StringKeys.mediaStatusDispatching
    }
}
