/*
 * Maps a binding state and an optional failure string to its status row, with all text resolved
 * through the given Localizer. Active shows the agent name and is never an error. Inviting is an
 * error only when a failure is present. Every other state is titled disconnected and flagged as an
 * error.
 */
package life.lifeos.core.featurekit.telegramgroups

import life.lifeos.core.contracts.TelegramGroupBindingState
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText

object BindingStatuses {

    /** The status row for a binding in [state]. */
    fun of(
        localizer: Localizer,
        state: TelegramGroupBindingState,
        failure: String?,
        names: BindingNames,
    ): BindingStatus =
        when (state) {
            TelegramGroupBindingState.Active ->
                BindingStatus(localizer.text(StringKeys.telegramGroupActive), names.agent, false)
            TelegramGroupBindingState.Inviting -> {
                val title = localizer.text(StringKeys.telegramGroupInviting)
                // A failure replaces the waiting hint with its own text and marks the row as an
                // error.
                if (failure != null) {
                    BindingStatus(title, failureText(localizer, failure), true)
                } else {
                    BindingStatus(title, localizer.text(StringKeys.telegramGroupInvitingSub), false)
                }
            }
            else ->
                BindingStatus(
                    localizer.text(StringKeys.telegramGroupDisconnected),
                    // The failure's text leads; the static fix is the fallback.
                    failure?.let { failureText(localizer, it) } ?: localizer.text(fixOf(state)),
                    true,
                )
        }

    /** The advice matching why the link is dead. */
    private fun fixOf(state: TelegramGroupBindingState) = when (state) {
        // For example, BotRemoved with a null failure gives the disconnected title, this advice as
        // the subtitle, and error set to true.
        TelegramGroupBindingState.BotRemoved -> StringKeys.telegramGroupBotRemovedFix
        // Any state not named here falls back to the generic advice.
        TelegramGroupBindingState.Migrated -> StringKeys.telegramGroupMigratedFix
        else -> StringKeys.telegramGroupDisconnectedFix
    }
}
