package life.lifeos.feature.settings.application

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

// One edge of the quiet hours: the clock it falls back to, the test id on
// its tile, and the key of its short title.
enum class QuietEdge(
    val fallback: String,
    val testId: String,
    val shortTitleKey: StringKey,
) {
    /**
     * The two fallbacks wrap past midnight: 22:00 to 08:00 is a ten-hour stretch.
     */
    From("22:00", "settings-quiet-from", StringKeys.nativeNotificationsQuietFrom),
    To("08:00", "settings-quiet-to", StringKeys.nativeNotificationsQuietTo),
}
