/*
 * Navigation target for a single skill, identified by its ID.
 */
package life.lifeos.core.navigation

data class SkillRoute(val skillId: String) : Route
