/*
 * Parameterless Route object whose single instance serves every reference to it.
 */
package life.lifeos.core.navigation

data object OrganizationsRoute : Route
