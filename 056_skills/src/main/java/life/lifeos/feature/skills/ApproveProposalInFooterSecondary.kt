package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeSkillProposal

// Approves the given proposal from the proposal footer.
suspend fun SkillMutationModel.approveProposalInFooterSecondary(proposal: NativeSkillProposal) {
    // Makes the same approve call as the primary footer action, passing only the id.
    approve(proposal.id)
}
