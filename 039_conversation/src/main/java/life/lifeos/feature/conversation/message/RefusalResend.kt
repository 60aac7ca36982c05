package life.lifeos.feature.conversation.message

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.resendsWithoutExpiredDrafts

// The reason text and the resend action label for a refused delivery.
object RefusalResend {
    const val RUNTIME_UPDATING = "runtime_updating"

    fun reason(code: String, localizer: Localizer): String = when (code) {
        "not_sent" -> localizer.text(StringKeys.nativeConversationMessageNotSent)
        RUNTIME_UPDATING -> localizer.text(StringKeys.chatDeliveryNoteRuntimeUpdating)
        else -> failureText(localizer, code)
    }

    // The action label, or null when the refused message cannot be sent again.
    fun of(outgoing: OutgoingMessage, code: String): StringKey? = when {
        // This is checked first, so runtime_updating always gets Retry and never Resend, whatever
        // the draft state.
        code == RUNTIME_UPDATING -> StringKeys.commonRetry
        // not_sent always offers Resend; other codes offer it only when
        // resendsWithoutExpiredDrafts is true.
        code == "not_sent" || outgoing.resendsWithoutExpiredDrafts -> StringKeys.nativeConversationMessageResend
        else -> null
    }
}
