/*
 * Checks a saved task-proposal attempt before reuse and caps instruction text at 4000 through
 * Utf16Limit.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.CreateTaskProposal
import life.lifeos.core.format.Utf16Limit

object ProposalAttemptFormat {
    const val instructionLimit = 4000

    fun isValid(attempt: CreateTaskProposal): Boolean {
        val instruction = attempt.instruction
        // Passes only with a 1 to 128 character letter, digit, underscore or hyphen key and a
        // non-blank instruction within the limit.
        return allowedKey.matches(attempt.clientRequestId) &&
            Utf16Limit.fits(instruction, instructionLimit) &&
            instruction.isNotBlank()
    }

    fun clamp(instruction: String): String = Utf16Limit.clamp(instruction, instructionLimit)

    private val allowedKey = Regex("[A-Za-z0-9_-]{1,128}")
}
