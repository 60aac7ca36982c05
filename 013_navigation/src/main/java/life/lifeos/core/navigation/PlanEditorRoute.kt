/*
 * Route with an optional plan id that is null when omitted.
 */
package life.lifeos.core.navigation

data class PlanEditorRoute(val planId: String? = null) : Route
