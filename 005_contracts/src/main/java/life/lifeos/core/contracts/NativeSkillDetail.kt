/*
 * Serializable skill detail holding item, content, file list and revision, each required with no
 * default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillDetail(
  val content: NativeSkillDetailContent,
  val files: List<String>,
  val revision: String,
  val skill: NativeSkillItem
)
