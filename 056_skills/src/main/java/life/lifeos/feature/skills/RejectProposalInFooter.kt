package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeSkillProposal

// Rejects the given proposal from the proposal footer.
suspend fun SkillMutationModel.rejectProposalInFooter(proposal: NativeSkillProposal) {
    // Only the proposal's id reaches the model; its other fields are not used.
    reject(proposal.id)
}
