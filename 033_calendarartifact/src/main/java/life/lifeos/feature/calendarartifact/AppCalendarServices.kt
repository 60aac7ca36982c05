package life.lifeos.feature.calendarartifact

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * The app implementation of [CalendarServices] over [AppServices]. The drafts, localizer and the
 * optional navigator forward straight; the logger is tagged for this capsule.
 */
public class AppCalendarServices(private val services: AppServices) : CalendarServices {

    /**
     * Drafts and the tagged logger are fixed when this is built. Localizer and navigator are
     * getters, so each read follows the current value in services.
     */
    override val drafts: ComposerDrafts = services.drafts

    override val localizer: Localizer get() = services.localizer

    override val navigator: Navigator? get() = services.navigator

    override val logger: Logger = services.logger.child("calendar-artifact")
}
