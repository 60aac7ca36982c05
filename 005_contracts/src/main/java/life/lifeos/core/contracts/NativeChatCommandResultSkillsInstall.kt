/*
 * Holds the result of a skills install command as four serialized strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes each JSON key, so renaming a property leaves the wire format unchanged.
 */
@Serializable
data class NativeChatCommandResultSkillsInstall(
    @SerialName("catalogRevision")
    val catalogRevision: String,
    @SerialName("identifier")
    val identifier: String,
    @SerialName("mutationRevision")
    val mutationRevision: String,
    @SerialName("skillId")
    val skillId: String,
) : NativeChatCommandResult
