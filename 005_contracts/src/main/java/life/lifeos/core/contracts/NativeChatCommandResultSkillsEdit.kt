/*
 * Result of a skill edit command, carrying the edited skill's id and two revision strings under
 * matching field names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class NativeChatCommandResultSkillsEdit(
    @SerialName("catalogRevision")
    public val catalogRevision: String,
    @SerialName("mutationRevision")
    public val mutationRevision: String,
    @SerialName("skillId")
    public val skillId: String,
) : NativeChatCommandResult
