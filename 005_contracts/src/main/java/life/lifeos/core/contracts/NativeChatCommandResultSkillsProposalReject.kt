package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
/**
 * Vertrag für native chat command result skills proposal reject.
 */
data class NativeChatCommandResultSkillsProposalReject(
    @SerialName("catalogRevision")
    val catalogRevision: String,
    @SerialName("mutationRevision")
    val mutationRevision: String,
    @SerialName("proposalId")
    val proposalId: String,
) : NativeChatCommandResult
