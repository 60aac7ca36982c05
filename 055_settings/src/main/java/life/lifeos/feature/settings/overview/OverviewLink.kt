package life.lifeos.feature.settings.overview

import life.lifeos.core.navigation.Route
import life.lifeos.feature.settings.support.LinkRowContent

/** A drill-in row and the route it opens. */
data class OverviewLink(val content: LinkRowContent, val testId: String, val route: Route)
