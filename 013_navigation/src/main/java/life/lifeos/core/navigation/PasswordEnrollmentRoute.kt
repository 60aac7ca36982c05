/*
 * Argument-free Route singleton, compared by type as a data object.
 */
package life.lifeos.core.navigation

data object PasswordEnrollmentRoute : Route
