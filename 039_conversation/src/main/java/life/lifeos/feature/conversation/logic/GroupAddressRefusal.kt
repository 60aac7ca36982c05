package life.lifeos.feature.conversation.logic

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Why a draft cannot be delivered to the agent it names.
 */
internal sealed interface GroupAddressRefusal {
    /**
     * Reading the room's agents failed with [reason], so the mentioned agent cannot be checked.
     */
    data class CheckFailed(val reason: String) : GroupAddressRefusal

    /** The room's agent set is still loading, so the target cannot be decided yet. */
    data object Loading : GroupAddressRefusal

    /** The named agent is no longer in the room's agent list under the chosen id and name. */
    data object Gone : GroupAddressRefusal

    /**
     * The named agent exists but is not ready, so it cannot answer.
     */
    data object NotReady : GroupAddressRefusal

    /** `@name` is typed but no question comes with it. */
    data object QuestionMissing : GroupAddressRefusal

    /**
     * The when is exhaustive over the sealed interface, so a new refusal fails to compile until it
     * has a text. Only CheckFailed passes an argument, its reason under the "reason" key.
     */
    fun text(localizer: Localizer): String = when (this) {
        is CheckFailed -> localizer.text(
            StringKeys.nativeMentionCheckFailed,
            mapOf("reason" to reason),
        )
        Loading -> localizer.text(StringKeys.nativeMentionAgentsLoading)
        Gone -> localizer.text(StringKeys.nativeMentionAgentGone)
        NotReady -> localizer.text(StringKeys.nativeMentionAgentNotReady)
        QuestionMissing -> localizer.text(StringKeys.nativeMentionQuestionMissing)
    }
}
