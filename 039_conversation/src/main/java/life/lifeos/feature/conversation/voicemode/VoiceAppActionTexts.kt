/*
 * Turns one voice app action into one localized line. The status picks the template. An opened
 * action picks its key by action kind, and a declined action embeds the localized reason. Any
 * other status reports that the action did not happen, with Back worded on its own.
 */
package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.VoiceAppAction
import life.lifeos.core.contracts.VoiceAppActionAction
import life.lifeos.core.contracts.VoiceAppActionReason
import life.lifeos.core.contracts.VoiceAppActionStatus
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The one-liners an app action leaves behind.
 */
object VoiceAppActionTexts {
    /**
     * The line to show for [action]. A refusal names the reason.
     */
    fun line(action: VoiceAppAction, localizer: Localizer): String {
        // The title is preferred over the target. A null target becomes empty text, so the title
        // placeholder always gets a value.
        val target = action.title ?: action.target.orEmpty()
        return when (action.status) {
            VoiceAppActionStatus.Opened ->
                localizer.text(opened(action.action), mapOf("title" to target))
            // The reason is localized first and then substituted, so a null or unlisted reason
            // still gives the unknown-reason wording.
            VoiceAppActionStatus.Declined ->
                localizer.text(
                    StringKeys.voiceModeAppActionsDeclined,
                    mapOf("reason" to localizer.text(refusal(action.reason))),
                )
            else ->
                // Neither opened nor declined.
                if (action.action == VoiceAppActionAction.Back) {
                    localizer.text(StringKeys.voiceModeAppActionsNotBack)
                } else {
                    // This line uses the raw target, not the title, unlike the opened line.
                    localizer.text(StringKeys.voiceModeAppActionsNotOpened, mapOf("target" to action.target.orEmpty()))
                }
        }
    }

    /**
     * Back and SwitchSource get their own keys, and every other action shares the generic opened
     * key. The title map is passed in either case.
     */
    private fun opened(action: VoiceAppActionAction) =
        when (action) {
            VoiceAppActionAction.Back -> StringKeys.voiceModeAppActionsBack
            VoiceAppActionAction.SwitchSource -> StringKeys.voiceModeAppActionsSource
            else -> StringKeys.voiceModeAppActionsOpened
        }

    /** The string key naming why an action was declined. */
    fun refusal(reason: VoiceAppActionReason?) =
        when (reason) {
            // A null reason falls to the else branch and gets the unknown-refusal key.
            VoiceAppActionReason.DeleteMessages -> StringKeys.voiceModeAppActionsRefusalDeleteMessages
            VoiceAppActionReason.Members -> StringKeys.voiceModeAppActionsRefusalMembers
            VoiceAppActionReason.ChatSettings -> StringKeys.voiceModeAppActionsRefusalChatSettings
            VoiceAppActionReason.ForeignChat -> StringKeys.voiceModeAppActionsRefusalForeignChat
            else -> StringKeys.voiceModeAppActionsRefusalUnknown
        }
}
