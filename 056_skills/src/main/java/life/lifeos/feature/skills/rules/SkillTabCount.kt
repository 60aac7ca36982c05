/*
 * Pairs a tab with its skill count, as built by SkillCatalogView.tabCounts.
 */
package life.lifeos.feature.skills.rules

data class SkillTabCount(
    val tab: SkillTab,
    val count: Int,
)
