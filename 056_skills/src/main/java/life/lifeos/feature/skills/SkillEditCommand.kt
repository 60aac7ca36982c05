/*
 * Runs skills.edit save and check requests through one SkillWriteCommand and maps its generic
 * NativeCommandOutcome to SkillEditOutcome, passing refusal and unconfirmed errors through
 * unchanged.
 */
package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeChatCommandResultSkillsEdit
import life.lifeos.core.featurekit.commands.NativeCommandOutcome

/**
 * The `skills.edit` command client, built on the shared [SkillWriteCommand].
 */
class SkillEditCommand(services: SkillsServices) {
    private val command = SkillWriteCommand(services)

    suspend fun save(intent: SkillEditIntent): SkillEditOutcome = adapt(command.save(intent.write))

    suspend fun check(intent: SkillEditIntent): SkillEditOutcome = adapt(command.check(intent.write))

    /**
     * A Saved result that is not a NativeChatCommandResultSkillsEdit makes the cast throw
     * ClassCastException; the when has no else branch, so it must match every outcome case.
     */
    private fun adapt(outcome: NativeCommandOutcome): SkillEditOutcome = when (outcome) {
        is NativeCommandOutcome.Saved -> SkillEditOutcome.Saved(
            // A `skills.edit` command answers with this result family.
            outcome.result as NativeChatCommandResultSkillsEdit,
        )
        is NativeCommandOutcome.Refused -> SkillEditOutcome.Refused(outcome.error)
        is NativeCommandOutcome.Unconfirmed -> SkillEditOutcome.Unconfirmed(outcome.error)
    }
}
