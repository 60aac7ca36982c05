/*
 * Produces the conversation feed, building it inline when FeedMemo.offMain rejects the sources and
 * otherwise on Dispatchers.Default while the last built feed stays shown, with snapshot reads of
 * the sources passed through builtFeeds.
 */
package life.lifeos.feature.conversation.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import life.lifeos.feature.conversation.model.BuiltFeed
import life.lifeos.feature.conversation.model.FeedMemo
import life.lifeos.feature.conversation.model.FeedSources

@Composable
fun rememberFeed(
    memo: FeedMemo,
    sources: FeedSources
): BuiltFeed {
    // Small inputs are built synchronously during composition.
    if (!FeedMemo.offMain(sources))
        // Any change in these keys, compared by equality, reruns memo.build; other fields of
        // sources never trigger a rebuild on this path.
        return remember(memo, sources.state, sources.pending, sources.room,
            sources.waiting, sources.hidesAssignments, sources.onboarding) {
            memo.build(sources)
        }
    // Larger inputs are rebuilt on a background dispatcher; the last built feed is shown meanwhile.
    val latest = remember(memo) { mutableStateOf(memo.build(sources)) }
    val current = rememberUpdatedState(sources)
    LaunchedEffect(memo) {
        snapshotFlow { current.value }
            .filterNot { it.same(latest.value.sources) }
            .builtFeeds { memo.build(it) }
            .flowOn(Dispatchers.Default)
            .collect { latest.value = it }
    }
    return latest.value
}

/**
 * Skips consecutive sources that are the same, and conflate drops values that arrive while a build
 * runs, so only the newest is built next.
 */
fun Flow<FeedSources>.builtFeeds(
    build: suspend (FeedSources) -> BuiltFeed
): Flow<BuiltFeed> =
    distinctUntilChanged { old, new -> old.same(new) }
        .conflate()
        .map(build)
