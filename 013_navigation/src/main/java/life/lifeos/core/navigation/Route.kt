/*
 * Marker interface with no members, implemented by the route types shown here.
 */
package life.lifeos.core.navigation

interface Route
