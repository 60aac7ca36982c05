package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** The actions on a member row; [done] is the string key of the message shown once it succeeds. */
enum class MemberAction(val done: StringKey) {
    /**
     * Each action carries the key of its success message, so a new action needs a key too.
     */
    Kick(StringKeys.telegramMemberKicked),
    Ban(StringKeys.telegramMemberBanned),
    Unban(StringKeys.telegramMemberUnbanned),
    Dismiss(StringKeys.telegramMemberDismissed),
}
