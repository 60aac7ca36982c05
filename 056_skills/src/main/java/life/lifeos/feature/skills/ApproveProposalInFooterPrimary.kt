package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeSkillProposal

// Approves the given proposal from the proposal footer.
suspend fun SkillMutationModel.approveProposalInFooterPrimary(proposal: NativeSkillProposal) {
    // Only the proposal's id reaches the model; its other fields are not used.
    approve(proposal.id)
}
