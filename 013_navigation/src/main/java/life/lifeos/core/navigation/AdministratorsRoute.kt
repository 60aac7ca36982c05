package life.lifeos.core.navigation

/** Server administrator management. */
data object AdministratorsRoute : Route
