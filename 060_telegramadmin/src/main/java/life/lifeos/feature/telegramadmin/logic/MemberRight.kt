/*
 * Ties each of thirteen member rights to its title string key and test name, and maps it onto the
 * matching Boolean field of TelegramMemberRights. Use of to read that field from a rights value
 * and set to get a new value with only that field changed. Both methods are exhaustive when
 * expressions without an else branch, so a new entry fails to compile until it gets a branch in
 * each.
 */
package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** A member right with its title and the name tests refer to it by. */
enum class MemberRight(val title: StringKey, val testName: String) {
    /**
     * Each test name is the entry name in lower case with words joined by hyphens, and no two
     * entries share one.
     */
    SendText(StringKeys.telegramRightsRightSendText, "send-text"),
    SendPhotos(StringKeys.telegramRightsRightSendPhotos, "send-photos"),
    SendVideos(StringKeys.telegramRightsRightSendVideos, "send-videos"),
    SendFiles(StringKeys.telegramRightsRightSendFiles, "send-files"),
    SendMusic(StringKeys.telegramRightsRightSendMusic, "send-music"),
    SendVoices(StringKeys.telegramRightsRightSendVoices, "send-voices"),
    SendRoundVideos(StringKeys.telegramRightsRightSendRoundVideos, "send-round-videos"),
    SendStickers(StringKeys.telegramRightsRightSendStickers, "send-stickers"),
    SendPolls(StringKeys.telegramRightsRightSendPolls, "send-polls"),
    EmbedLinks(StringKeys.telegramRightsRightEmbedLinks, "embed-links"),
    InviteUsers(StringKeys.telegramRightsRightInviteUsers, "invite-users"),
    PinMessages(StringKeys.telegramRightsRightPinMessages, "pin-messages"),
    ChangeInfo(StringKeys.telegramRightsRightChangeInfo, "change-info");

    /** Whether this right is on in [rights]. */
    fun of(rights: TelegramMemberRights): Boolean = when (this) {
        // Reading only looks at the field for this entry; for example, SendPolls.of(rights)
        // returns rights.sendPolls whatever the other fields hold.
        SendText -> rights.sendText
        SendPhotos -> rights.sendPhotos
        SendVideos -> rights.sendVideos
        SendFiles -> rights.sendFiles
        SendMusic -> rights.sendMusic
        SendVoices -> rights.sendVoices
        SendRoundVideos -> rights.sendRoundVideos
        SendStickers -> rights.sendStickers
        SendPolls -> rights.sendPolls
        EmbedLinks -> rights.embedLinks
        InviteUsers -> rights.inviteUsers
        PinMessages -> rights.pinMessages
        ChangeInfo -> rights.changeInfo
    }

    /** A copy of [rights] with this right set to [on]. */
    fun set(rights: TelegramMemberRights, on: Boolean): TelegramMemberRights = when (this) {
        // Each branch passes exactly one named argument to copy, so every other field keeps its
        // value from rights; for example, EmbedLinks.set(rights, false) changes embedLinks alone.
        SendText -> rights.copy(sendText = on)
        SendPhotos -> rights.copy(sendPhotos = on)
        SendVideos -> rights.copy(sendVideos = on)
        SendFiles -> rights.copy(sendFiles = on)
        SendMusic -> rights.copy(sendMusic = on)
        SendVoices -> rights.copy(sendVoices = on)
        SendRoundVideos -> rights.copy(sendRoundVideos = on)
        SendStickers -> rights.copy(sendStickers = on)
        SendPolls -> rights.copy(sendPolls = on)
        EmbedLinks -> rights.copy(embedLinks = on)
        InviteUsers -> rights.copy(inviteUsers = on)
        PinMessages -> rights.copy(pinMessages = on)
        ChangeInfo -> rights.copy(changeInfo = on)
    }
}
