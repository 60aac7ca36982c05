/*
 * Places a feed, with whether it overlays and the modifier that lays it out.
 */
package life.lifeos.feature.callscreen

import androidx.compose.ui.Modifier

internal class FeedSpot(
    val feed: Feed,
    val overlay: Boolean,
    val modifier: Modifier,
)
