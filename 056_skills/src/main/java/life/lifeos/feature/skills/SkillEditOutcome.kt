package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeChatCommandResultSkillsEdit
import life.lifeos.core.network.ApiError

/**
 * Result of a `skills.edit` save or check.
 */
sealed interface SkillEditOutcome {
    /** The server saved the edit; [result] is its reply. */
    data class Saved(val result: NativeChatCommandResultSkillsEdit) : SkillEditOutcome

    /** The server refused the edit. */
    data class Refused(val error: ApiError) : SkillEditOutcome

    /** The outcome could not be confirmed. */
    data class Unconfirmed(val error: ApiError) : SkillEditOutcome
}
