package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoomDetailsSection

/** A forward to a section — the route that hosts it, and which pane opens. */
internal class SectionTarget(val route: Route, val section: RoomDetailsSection)
