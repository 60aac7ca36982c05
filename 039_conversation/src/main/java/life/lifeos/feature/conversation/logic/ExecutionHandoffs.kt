package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionToolCallState
import life.lifeos.core.contracts.RoomExecutionToolCall
import life.lifeos.core.contracts.RoomExecutionToolCallKind
import life.lifeos.core.contracts.RoomExecutionToolCalls
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import kotlin.math.roundToLong

/**
 * Presents integration handoffs as cards, ordered by call order.
 */
object ExecutionHandoffs {

    /**
     * Whether [call] is an integration handoff: any call other than a `Reply` that names an external agent.
     */
    fun isHandoff(call: RoomExecutionToolCall): Boolean =
        call.kind != RoomExecutionToolCallKind.Reply && call.externalAgent != null

    /**
     * The handoff cards, in the call's own [RoomExecutionToolCalls.items] order.
     *
     * [live] — whether this run is still the one being watched; [awaitingInput] — this run is paused on the user.
     */
    fun of(
        calls: RoomExecutionToolCalls?,
        live: Boolean,
        awaitingInput: Boolean,
        localizer: Localizer,
    ): List<HandoffCard> =
        calls?.items.orEmpty().filter(::isHandoff).map { card(it, live, awaitingInput, localizer) }

    private fun card(
        call: RoomExecutionToolCall,
        live: Boolean,
        awaitingInput: Boolean,
        localizer: Localizer,
    ): HandoffCard {
        // Never throws when reached through `of`, because `isHandoff` has already required
        // `externalAgent` to be non-null.
        val agent = requireNotNull(call.externalAgent)
        val (state, status) = shown(call, live, awaitingInput, localizer)
        return HandoffCard(
            id = call.id,
            roomId = agent.roomId,
            title = localizer.text(StringKeys.nativeAgentIntegrationsHandoffTitle, mapOf("agent" to agent.name)),
            status = status,
            source = localizer.text(IntegrationKinds.name(agent.kind)),
            state = state,
        )
    }

    /** Picks the card's state and status text from the call's state and the run's flags. */
    private fun shown(
        call: RoomExecutionToolCall,
        live: Boolean,
        awaitingInput: Boolean,
        localizer: Localizer,
    ): Pair<HandoffState, String> {
        // Kept in a local so the null check below smart-casts it to a non-null value.
        val duration = call.durationMs
        // Order matters: the call's own Done or Failed state wins over the run flags, so a
        // finished call never shows as queued or running.
        return when {
            call.state == ExecutionToolCallState.Done && duration != null ->
                HandoffState.Done to ExecutionElapsed.text((duration / 1000.0).roundToLong().coerceAtLeast(0L), localizer)
            call.state == ExecutionToolCallState.Done ->
                HandoffState.Done to localizer.text(StringKeys.chatToolCallsStateDone)
            call.state == ExecutionToolCallState.Failed ->
                HandoffState.Error to localizer.text(StringKeys.chatToolCallsStateFailed)
            // Checked before `!live`, so a paused run still reads as awaiting input rather than
            // unfinished.
            awaitingInput ->
                HandoffState.Queued to localizer.text(StringKeys.chatExecutionStatusAwaitingInput)
            !live ->
                HandoffState.Queued to localizer.text(StringKeys.chatToolCallsStateUnfinished)
            else ->
                HandoffState.Running to localizer.text(StringKeys.chatToolCallsStateRunning)
        }
    }
}
