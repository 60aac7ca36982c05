/*
 * Turns a chosen chat action into a TelegramChatActionInput, keeping duration only for Mute and
 * revoke only for Delete or Clear. It also maps a dialog's or a profile's mute fields into a
 * RoomViewerState through one shared helper.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.RoomViewerPreferences
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatActionInput
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.sync.RoomViewerState

/**
 * Builds the Telegram mute request and the local viewer state.
 *
 * Only `muted` and `mutedUntil` are set on RoomViewerPreferences.
 */
object TelegramChatMute {
    /**
     * Wraps the duration in a ChatActionChoice and delegates, so both overloads apply the same
     * filtering.
     */
    fun request(
        action: TelegramChatAction,
        clientRequestId: String,
        duration: RoomMuteDuration?,
    ): TelegramChatActionInput = request(action, clientRequestId, ChatActionChoice(duration))

    /**
     * Fields that do not apply become null rather than false. A duration passed with any action
     * other than Mute is dropped, and revoke is true only when it is requested and the action is
     * Delete or Clear.
     */
    fun request(action: TelegramChatAction, clientRequestId: String, choice: ChatActionChoice): TelegramChatActionInput =
        TelegramChatActionInput(
            action = action,
            clientRequestId = clientRequestId,
            duration = if (action == TelegramChatAction.Mute) choice.duration else null,
            revoke = if (choice.revoke && action in REVOCABLE) true else null,
        )

    private val REVOCABLE = setOf(TelegramChatAction.Delete, TelegramChatAction.Clear)

    fun of(dialog: TelegramDialog): RoomViewerState = state(dialog.muted, dialog.mutedUntil)

    fun of(profile: TelegramChatProfile): RoomViewerState = state(profile.muted, profile.mutedUntil)

    /**
     * Both of overloads pass muted and mutedUntil through unchanged. mutedUntil stays a string and
     * is not parsed here.
     */
    private fun state(muted: Boolean, until: String?) = RoomViewerState.of(
        RoomViewerPreferences(
            muted = muted,
            mutedUntil = until,
        ),
    )
}
