/*
 * Checks a stored pending skill edit before it is turned back into a send intent.
 */
package life.lifeos.feature.skills

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.NativeSkillEditArguments

/** Local unsent edit; the arguments already carry the backend revision precondition. */
@Serializable
internal class SkillPendingEdit(val roomId: String, val edit: NativeSkillEditArguments) {
    fun intent(skillId: String): SkillEditIntent {
        // This is valid only when the skill id matches the caller's and the content hash is
        // exactly 64 lowercase hex digits, so uppercase hex fails.
        if (roomId.isNotBlank() && edit.skillId == skillId && edit.content.isNotBlank() && edit.expectedRevision.isNotBlank() && edit.expectedContentSha256.matches(Regex("[a-f0-9]{64}")))
            return SkillEditIntent(roomId, edit)
        throw SerializationException("skill_pending_edit_invalid")
    }
}
