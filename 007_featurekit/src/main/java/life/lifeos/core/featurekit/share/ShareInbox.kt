package life.lifeos.core.featurekit.share

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.TelegramChatRoute

/**
 * Holding area for an outside share awaiting the owner's choice of destination.
 * A share begins unaddressed ([State.Choosing]), is then addressed to a room or
 * to a chat, and leaves the inbox once, through a single successful [claim].
 */
class ShareInbox {
    /** A share and its destination. [Choosing] holds it until the owner
     * addresses it to a room or a chat; delivery is a single claim by the
     * matching consumer, so the message lands exactly once.
     */
    sealed interface State {
        data object Idle : State
        /** Unaddressed; awaiting the owner's choice of destination. */
        class Choosing(val items: SharedItems) : State
        /** Addressed to room [roomId], awaiting that room's conversation route. */
        class Addressed(val roomId: String, val items: SharedItems) : State
        /** Addressed to the chat [route], awaiting that route. */
        class AddressedSaved(val route: TelegramChatRoute, val items: SharedItems) : State
    }

    private val mutableState = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Hold [items] as pending, unaddressed, replacing any prior pending share. */
    fun offer(items: SharedItems) {
        mutableState.value = State.Choosing(items)
    }

    /** Address the pending share to [roomId]'s turn; no-op unless one is awaiting
     * a destination. */
    fun address(roomId: String) {
        val choosing = mutableState.value as? State.Choosing ?: return
        // Choosing has identity equality, so if another offer replaced it after the read, the swap
        // fails and the newer share stays unaddressed.
        mutableState.compareAndSet(choosing, State.Addressed(roomId, choosing.items))
    }

    /**
     * Deliver [items] straight to [roomId]'s turn, bypassing the choice and
     * replacing any prior pending share.
     */
    fun deliver(roomId: String, items: SharedItems) {
        // Plain assignment overwrites any state, including an addressed share not yet claimed.
        mutableState.value = State.Addressed(roomId, items)
    }

    /** Address the pending share to the chat [route]; no-op unless one is awaiting
     * a destination. */
    fun addressSaved(route: TelegramChatRoute) {
        val choosing = mutableState.value as? State.Choosing ?: return
        mutableState.compareAndSet(choosing, State.AddressedSaved(route, choosing.items))
    }

    /** Claim the share addressed to [route] once [top] is that room's open turn;
     * null while unaddressed, addressed to another room, or [top] is elsewhere. */
    fun claim(route: ConversationRoute, top: Route?): SharedItems? {
        val addressed = mutableState.value as? State.Addressed ?: return null
        // A mismatch leaves the state addressed, so the claim can still succeed later when this
        // route comes to the top.
        if (top != route || addressed.roomId != route.roomId) return null
        // Items are returned only if this call moved the state to Idle; a concurrent claimer loses
        // the swap and gets null, so the share lands once.
        return addressed.items.takeIf { mutableState.compareAndSet(addressed, State.Idle) }
    }

    /** Claim the share addressed to the chat [route] once [top] is that chat
     * open; null while unaddressed, addressed elsewhere, or [top] is elsewhere. */
    fun claim(route: TelegramChatRoute, top: Route?): SharedItems? {
        val addressed = mutableState.value as? State.AddressedSaved ?: return null
        if (top != route || addressed.route != route) return null
        // This uses the same single-winner swap as the room claim.
        return addressed.items.takeIf { mutableState.compareAndSet(addressed, State.Idle) }
    }

    /**
     * Drop an unaddressed share without making a choice. An addressed share is
     * left to the consumer that claims it.
     */
    fun cancelChoice() {
        val choosing = mutableState.value as? State.Choosing ?: return
        // This does nothing if the share was addressed or replaced after the read.
        mutableState.compareAndSet(choosing, State.Idle)
    }

    /** Drop the pending share outright, whatever its state. */
    fun clear() {
        mutableState.value = State.Idle
    }
}
