package life.lifeos.core.navigation

/** Media administration — the management surface for the library. */
data object MediaAdministrationRoute : Route
