/*
 * Reports an approved skill proposal with its skill ID and its catalog and mutation revisions.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Explicit SerialName keys keep the JSON names stable if properties are renamed.
 */
@Serializable
data class NativeChatCommandResultSkillsProposalApprove(
    @SerialName("catalogRevision")
    val catalogRevision: String,
    @SerialName("mutationRevision")
    val mutationRevision: String,
    @SerialName("proposalId")
    val proposalId: String,
    @SerialName("skillId")
    val skillId: String,
) : NativeChatCommandResult
