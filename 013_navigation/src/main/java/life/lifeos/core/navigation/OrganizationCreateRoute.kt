/*
 * Argument-free Route singleton whose data-object toString yields its simple name.
 */
package life.lifeos.core.navigation

data object OrganizationCreateRoute : Route
