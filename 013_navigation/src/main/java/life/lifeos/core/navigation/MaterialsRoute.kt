package life.lifeos.core.navigation

/** Materials — the library. */
data object MaterialsRoute : Route
