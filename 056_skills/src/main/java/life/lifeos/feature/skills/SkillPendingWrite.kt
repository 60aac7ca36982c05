/*
 * Validates a stored pending skill command, so only the four known commands with an exact argument
 * shape are rebuilt into a write intent.
 */
package life.lifeos.feature.skills

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Session-scoped local unsent command. The arguments already bind observed revisions. */
@Serializable
internal class SkillPendingWrite(
    val roomId: String,
    val commandId: String,
    val arguments: JsonObject,
) {
    fun intent(): SkillWriteIntent {
        if (roomId.isBlank() || commandId !in COMMANDS) throw SerializationException("skill_pending_command_invalid")
        // Both proposal commands use the proposalId key.
        val expected = when (commandId) {
            "skills.install" -> "identifier"
            "skills.remove" -> "skillId"
            else -> "proposalId"
        }
        // The keys must be exactly the id key plus expectedRevision: skills.remove with skillId
        // and expectedRevision passes, while adding one more key fails.
        val valid = arguments.keys == setOf(expected, "expectedRevision") &&
            arguments.values.all {
                // Each value must be a non-blank JSON string, so an unquoted number fails.
                it is JsonPrimitive && it.isString && it.content.isNotBlank()
            }
        if (!valid) throw SerializationException("skill_pending_arguments_invalid")
        return SkillWriteIntent(roomId, commandId, arguments)
    }

    companion object {
        private val COMMANDS = setOf(
            "skills.install",
            "skills.remove",
            "skills.proposal.approve",
            "skills.proposal.reject",
        )
    }
}
