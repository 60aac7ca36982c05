/*
 * A Route holding an optional seed list, which is empty by default.
 */
package life.lifeos.core.navigation

data class FolderCreateRoute(val seed: List<String> = emptyList()) : Route
