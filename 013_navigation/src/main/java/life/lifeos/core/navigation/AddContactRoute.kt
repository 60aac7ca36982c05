package life.lifeos.core.navigation

/** Add-contact page, opened with an optional [query]. */
data class AddContactRoute(val query: String = "") : Route
