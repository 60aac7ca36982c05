/*
 * Serializable edit arguments: new content, skillId, and expected content sha256 and revision
 * strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeSkillEditArguments(
    val content: String,
    val expectedContentSha256: String,
    val expectedRevision: String,
    val skillId: String,
)
