package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.contracts.ExecutionInputChoice

/**
 * The actions Voice mode offers on an approval prompt.
 */
class VoiceApprovalActions(
    /** Answer the current input request with the chosen option. */
    val answer: (ExecutionInputChoice) -> Unit,
    /** Open the view behind the prompt. */
    val open: () -> Unit,
    /** An answer is already in progress. */
    val busy: Boolean = false,
    /** Failure message, if the answer failed. */
    val failure: String? = null,
)
