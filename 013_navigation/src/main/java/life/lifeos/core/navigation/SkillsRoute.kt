/*
 * Singleton target for the skills list, mapped to /skills.
 */
package life.lifeos.core.navigation

data object SkillsRoute : Route
