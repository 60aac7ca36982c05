package life.lifeos.feature.calendarartifact

import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * Everything the feature needs from the host, exposed as feature-local interfaces.
 */
interface CalendarServices {
    /** Navigation, or `null` when the host provides none. */
    val navigator: Navigator?

    /** Composer drafts the feature can hand content to. */
    val drafts: ComposerDrafts

    /** Logger for the feature's diagnostics. */
    val logger: Logger

    /** The string table for every label the feature renders. */
    val localizer: Localizer
}
