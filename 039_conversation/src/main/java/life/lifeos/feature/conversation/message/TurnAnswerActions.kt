/*
 * Groups answer callbacks: send is required, while write and credential are optional and absent by
 * default.
 */
package life.lifeos.feature.conversation.message

import life.lifeos.core.contracts.AnswerExecutionCredential
import life.lifeos.core.contracts.AnswerExecutionInput

class TurnAnswerActions(
    val send: (AnswerExecutionInput) -> Unit,
    val write: (() -> Unit)? = null,
    val credential: ((AnswerExecutionCredential) -> Unit)? = null,
    val credentialAllowed: Boolean = true,
)
