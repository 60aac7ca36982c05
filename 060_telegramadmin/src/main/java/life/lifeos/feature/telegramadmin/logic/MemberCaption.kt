package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.contracts.TelegramMemberStatus
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.contracts.TelegramPresenceStatus
import life.lifeos.core.featurekit.telegram.TelegramPresenceText
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

/** What to write under a member's name in the member list. */
object MemberCaption {

    /**
     * This joins a role to its end date.
     */
    private const val SEPARATOR = " · "

    /** The caption, or null when there is nothing to show.
     *
     *  In order: "you" for oneself, a non-blank rank as it is, the role (with
     *  its end date, if any), a bot marker, and finally the presence text. */
    fun of(member: TelegramChatMember, format: TimeFormat): String? {
        val loc = format.localizer

        // Oneself always reads "you", even with a rank or role.
        if (member.isSelf) return loc.text(StringKeys.telegramMembersYou)

        // A non-blank rank wins over role, bot and presence. A blank rank falls through.
        member.rank?.takeIf { it.isNotBlank() }?.let { return it }

        // Other statuses carry no role and fall through to the bot and presence checks.
        val role = when (member.status) {
            TelegramMemberStatus.Creator -> StringKeys.telegramMembersStatusCreator
            TelegramMemberStatus.Admin -> StringKeys.telegramMembersStatusAdmin
            TelegramMemberStatus.Banned -> StringKeys.telegramMembersStatusBanned
            TelegramMemberStatus.Restricted -> StringKeys.telegramMembersStatusRestricted
            else -> null
        }
        if (role != null) {
            // With no end date, listOfNotNull leaves the role alone, without the separator.
            return listOfNotNull(loc.text(role), until(member, format)).joinToString(SEPARATOR)
        }

        // A bot with a role shows the role instead of this marker.
        if (member.kind == TelegramPeerKind.Bot) return loc.text(StringKeys.telegramMembersBot)

        // This is null when there is no presence or it yields no text.
        return member.presence?.let { TelegramPresenceText.of(it, format)?.text }
    }

    /** Whether the member is online. */
    fun online(member: TelegramChatMember): Boolean =
        member.presence?.status == TelegramPresenceStatus.Online

    /**
     * This is null when there is no end date or ServerDate cannot parse it.
     */
    private fun until(member: TelegramChatMember, format: TimeFormat): String? =
        member.until?.let { raw ->
            ServerDate.parse(raw)?.let { instant ->
                format.localizer.text(
                    StringKeys.telegramMembersUntil,
                    args = mapOf("date" to format.numericDate(instant)),
                )
            }
        }
}
