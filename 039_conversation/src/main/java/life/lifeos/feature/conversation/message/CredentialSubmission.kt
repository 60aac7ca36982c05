package life.lifeos.feature.conversation.message

import life.lifeos.core.contracts.AnswerExecutionCredential

/**
 * Credential-submission capability. [send] submits the credential; [busy]
 * disables the controls while a submission is in flight; [enabled] gates
 * whether the credential controls are offered at all.
 */
class CredentialSubmission(
    val busy: Boolean,
    val send: (AnswerExecutionCredential) -> Unit,
    val enabled: Boolean = true,
)
