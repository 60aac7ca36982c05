/*
 * Groups a media feed's title, hint and empty-state string keys with a test identifier.
 */
package life.lifeos.feature.administration.media

import life.lifeos.core.strings.StringKey

data class MediaFeedTexts(
    val title: StringKey,
    val hint: StringKey,
    val empty: StringKey,
    val testId: String,
)
