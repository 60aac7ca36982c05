/*
 * Delegates to ThreadScroll.toLatest, with the third argument always false.
 */
package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToLatestEffect(listState: LazyListState, animated: Boolean) =
    ThreadScroll.toLatest(listState, animated, false)
