/*
 * Singleton target for the studio screen, mapped to /studio.
 */
package life.lifeos.core.navigation

data object StudioRoute : Route
