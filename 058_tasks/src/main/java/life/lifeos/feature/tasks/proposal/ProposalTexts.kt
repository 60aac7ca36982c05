/*
 * Maps proposal failures and proposal statuses to their display string keys. Both `when`
 * expressions have no else branch, so each must cover every case, and a new failure or status
 * won't compile until it gets a key.
 */
package life.lifeos.feature.tasks.proposal

import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.rules.ProposalFailure

/** The message for a proposal failure. */
internal val ProposalFailure.textKey: StringKey
    get() = when (this) {
        ProposalFailure.NotFinished ->
            StringKeys.conversationProposalOperationsNotFinished_vPcT2i0
        ProposalFailure.CheckSaved ->
            StringKeys.conversationProposalOperationsCheckSaved_vPcT2i0
        ProposalFailure.MissingSaved ->
            StringKeys.conversationProposalOperationsMissingSaved_vPcT2i0
        // Storage is the failure StoredProposalJournal raises when a saved attempt can't be
        // decoded or fails the format check.
        ProposalFailure.Storage -> StringKeys.nativeTasksProposalStorageFailed_vPcT2i0
    }

/** The message for a proposal status. An unknown status reads as running. */
internal val TaskProposalStatus.proposalKey: StringKey
    get() = when (this) {
        TaskProposalStatus.Queued ->
            StringKeys.conversationTaskProposalStatusQueued_vPcT2i0
        TaskProposalStatus.Uncertain ->
            StringKeys.conversationTaskProposalStatusUncertain_vPcT2i0
        TaskProposalStatus.Completed ->
            StringKeys.conversationTaskProposalStatusCompleted_vPcT2i0
        TaskProposalStatus.Failed ->
            StringKeys.conversationTaskProposalStatusFailed_vPcT2i0
        // Unknown is matched with `is`, so it is a type rather than a single value, and any
        // instance of it shares Running's key.
        TaskProposalStatus.Running, is TaskProposalStatus.Unknown ->
            StringKeys.conversationTaskProposalStatusRunning_vPcT2i0
    }
