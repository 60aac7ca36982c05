package life.lifeos.core.navigation

/** The audit read-view. */
data object AuditRoute : Route
