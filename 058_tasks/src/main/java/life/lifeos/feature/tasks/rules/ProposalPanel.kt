/*
 * Turns the permission flag, the current proposal and an error flag into the panel parts to show.
 * Pending and terminal states come from ProposalRules.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.TaskProposalStatus

data class ProposalPanel(
    val visible: Boolean,
    val pending: Boolean,
    val failed: Boolean,
    val terminal: Boolean,
    val showsStatus: Boolean,
    val showsForm: Boolean,
    val showsRecovery: Boolean,
    val showsStartNew: Boolean,
) {
    companion object {
        fun of(canPropose: Boolean, proposal: TaskProposal?, hasError: Boolean): ProposalPanel {
            val pending = ProposalRules.isPending(proposal)
            val failed = proposal?.status == TaskProposalStatus.Failed
            val terminal = ProposalRules.isTerminal(proposal)
            // A failed proposal hides its status and brings back the form unless it is pending,
            // while any other terminal proposal offers start-new instead. Recovery appears only
            // when there is an error on a proposal that is not terminal.
            return ProposalPanel(
                visible = canPropose || proposal != null,
                pending = pending,
                failed = failed,
                terminal = terminal,
                showsStatus = proposal != null && !failed,
                showsForm = canPropose && !pending && (!terminal || failed),
                showsRecovery = canPropose && hasError && !terminal,
                showsStartNew = canPropose && terminal && !failed,
            )
        }
    }
}
