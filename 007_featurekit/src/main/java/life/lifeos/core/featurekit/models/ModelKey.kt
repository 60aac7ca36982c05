/*
 * Identifies a stored screen model by its route, which may be null, and its role.
 */
package life.lifeos.core.featurekit.models

import life.lifeos.core.navigation.Route

data class ModelKey(val route: Route?, val role: String)
