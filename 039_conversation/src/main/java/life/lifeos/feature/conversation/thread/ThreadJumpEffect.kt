/*
 * Like scrollToLatestEffect, but the third ThreadScroll.toLatest argument follows whether the sync
 * window is enabled.
 */
package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun threadJumpEffect(
    listState: LazyListState,
    animated: Boolean,
    model: ThreadModel,
) = ThreadScroll.toLatest(listState, animated, model.services.sync.window.enabled)
