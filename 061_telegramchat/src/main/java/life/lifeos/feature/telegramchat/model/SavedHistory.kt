/*
 * Pages one source's messages and chooses the cursor for the next load.
 */
package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.TelegramMessage

internal class SavedHistory(
    val source: SavedSource,
    private val pages: SavedPages<TelegramMessage, Long>,
) {
    val state: StateFlow<SavedPaging<TelegramMessage>> = pages.state

    fun loadOlder() = pages.next(oldest())

    /**
     * After a load, retry resumes from the oldest message; before one, it starts over with null.
     */
    fun retry() = pages.next(if (state.value.loaded) oldest() else null)

    internal fun start() = pages.start()

    internal fun stop() = pages.stop()

    private fun oldest() = state.value.items.lastOrNull()?.id
}
