/*
 * Adapts TelegramDialogSearch to SendDialogLookup, forwarding state and every operation to it
 * unchanged.
 */
package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.telegram.TelegramDialogSearch
import life.lifeos.core.telegram.TelegramDialogSearchState

internal class AccountLookup(
    private val search: TelegramDialogSearch,
) : SendDialogLookup {
    /**
     * Read through a getter on each access instead of stored at construction.
     */
    override val state: StateFlow<TelegramDialogSearchState> get() = search.state

    override fun search(text: String) = search.search(text)

    override fun retry() = search.retry()

    override fun more() = search.more()

    override fun close() = search.close()
}
