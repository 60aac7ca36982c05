@file:JvmName("FeedInsetsKt")

package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.Spacing

internal val FeedRowGap: Dp = Spacing.step2

/** Full padding of the feed: the docked extents and the side gutters, plus the regular spacing. */
internal fun State<FeedInsets>.feedPadding(): PaddingValues = FeedPadding(this)

/** Only the side gutters and the bottom extent, without top padding or extra spacing. */
internal fun State<FeedInsets>.composerPadding(): PaddingValues = FeedPadding(this, sides = false)

/** Fallback for a call site outside a [FeedLayers] — renders as no insets. */
internal val LocalFeedInsets: ProvidableCompositionLocal<State<FeedInsets>> =
    staticCompositionLocalOf { mutableStateOf(FeedInsets()) }
