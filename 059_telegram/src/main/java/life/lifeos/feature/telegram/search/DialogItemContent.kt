/*
 * Draws one chat from the search's mixed item list with the main chat list's row, taking its text
 * line and avatar from the results and sending taps to the search actions.
 */
package life.lifeos.feature.telegram.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.telegram.TelegramChatMute
import life.lifeos.feature.telegram.list.RowData
import life.lifeos.feature.telegram.list.TelegramMenuRow

/** One chat row, drawn with the main list's row. */
internal class DialogItemContent(
    private val items: List<Any?>,
    private val format: TimeFormat,
    private val results: SearchResults,
    private val actions: SearchActions,
) {
    /**
     * Called by the lazy list with the row's position in items.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The item at index must be a TelegramDialog, or this cast throws.
        val dialog = items[index] as TelegramDialog
        // Mute state is checked against format.now, so it reflects the moment of composition.
        val muting = TelegramChatMute.of(dialog)
        TelegramMenuRow(
            data =
                RowData(
                    dialog,
                    results.look.rowLine(dialog),
                    results.look.chatAvatar(dialog),
                    false,
                    false,
                    muting.isMuted(format.now),
                ),
            open = { actions.openChat(dialog) },
            run = actions.run,
        )
    }
}
