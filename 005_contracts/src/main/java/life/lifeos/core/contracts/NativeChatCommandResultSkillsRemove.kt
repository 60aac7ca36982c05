/*
 * Serializable NativeChatCommandResult holding a skillId plus catalogRevision and mutationRevision
 * strings, each stored under a JSON key matching its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all three keys are present.
 */
@Serializable
/**
 * Vertrag für native chat command result skills remove.
 */
data class NativeChatCommandResultSkillsRemove(
    @SerialName("catalogRevision")
    val catalogRevision: String,
    @SerialName("mutationRevision")
    val mutationRevision: String,
    @SerialName("skillId")
    val skillId: String,
) : NativeChatCommandResult
