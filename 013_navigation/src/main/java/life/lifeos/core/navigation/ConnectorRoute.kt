/*
 * A Route carrying a serviceId; data class equality compares only that id.
 */
package life.lifeos.core.navigation

data class ConnectorRoute(val serviceId: String) : Route
