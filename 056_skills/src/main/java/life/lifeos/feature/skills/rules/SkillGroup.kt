/*
 * One category's skills; a null category gets a fixed string id.
 */
package life.lifeos.feature.skills.rules

import life.lifeos.core.contracts.NativeSkillItem

data class SkillGroup(
    val category: String?,
    val skills: List<NativeSkillItem>,
) {
    val id: String get() = category ?: "\u0000uncategorized"
}
