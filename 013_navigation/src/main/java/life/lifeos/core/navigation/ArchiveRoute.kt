package life.lifeos.core.navigation

/** The conversation archive. */
data object ArchiveRoute : Route
