/*
 * Locates rows by message id in the current row state and scrolls the list to a row index.
 */
package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import life.lifeos.feature.conversation.model.RevealList

/** [RevealList] over the thread rows. */
internal class ThreadRevealList(
    private val current: State<List<ThreadRow>>,
    private val listState: LazyListState,
) : RevealList {
    /**
     * Rows with null ids never match; -1 from indexOfFirst becomes null.
     */
    override fun indexOf(messageId: String): Int? =
        current.value.indexOfFirst { it.messageId == messageId }.takeIf { it >= 0 }

    override suspend fun bring(index: Int) {
        ThreadScroll.bring(listState, index)
    }
}
