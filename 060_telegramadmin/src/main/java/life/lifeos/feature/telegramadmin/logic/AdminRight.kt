/*
 * Pairs each editable Telegram admin right with a display string key and a test name, and reads or
 * writes that right's Boolean field in TelegramAdminRights. The companion lists choose which
 * rights a group editor or a channel editor offers, and AdminRightsDraft builds its defaults and
 * visible list from them.
 */
package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Each entry has its own kebab-case testName, so no two rights share one.
 */
enum class AdminRight(val title: StringKey, val testName: String) {

  ChangeInfo(StringKeys.telegramAdminRightChangeInfo, "change-info"),
  PostMessages(StringKeys.telegramAdminRightPostMessages, "post-messages"),
  EditMessages(StringKeys.telegramAdminRightEditMessages, "edit-messages"),
  DeleteMessages(StringKeys.telegramAdminRightDeleteMessages, "delete-messages"),
  BanUsers(StringKeys.telegramAdminRightBanUsers, "ban-users"),
  InviteUsers(StringKeys.telegramAdminRightInviteUsers, "invite-users"),
  PinMessages(StringKeys.telegramAdminRightPinMessages, "pin-messages"),
  ManageStories(StringKeys.telegramAdminRightManageStories, "manage-stories"),
  ManageCall(StringKeys.telegramAdminRightManageCall, "manage-call"),
  Anonymous(StringKeys.telegramAdminRightAnonymous, "anonymous"),
  AddAdmins(StringKeys.telegramAdminRightAddAdmins, "add-admins"),
  ManageTopics(StringKeys.telegramAdminRightManageTopics, "manage-topics");

  /**
   * Reads this right's flag. The when is exhaustive over the enum, so a new entry will not compile
   * until it is mapped here.
   */
  fun of(rights: TelegramAdminRights): Boolean = when (this) {
    ChangeInfo -> rights.changeInfo
    PostMessages -> rights.postMessages
    EditMessages -> rights.editMessages
    DeleteMessages -> rights.deleteMessages
    BanUsers -> rights.banUsers
    InviteUsers -> rights.inviteUsers
    PinMessages -> rights.pinMessages
    ManageStories -> rights.manageStories
    ManageCall -> rights.manageCall
    Anonymous -> rights.anonymous
    AddAdmins -> rights.addAdmins
    ManageTopics -> rights.manageTopics
  }

  /**
   * Returns a copy with only this right's field set to on and leaves the input unchanged, so calls
   * can be folded. For example, starting from all false, BanUsers then PinMessages yields exactly
   * two true fields.
   */
  fun set(rights: TelegramAdminRights, on: Boolean): TelegramAdminRights = when (this) {
    ChangeInfo -> rights.copy(changeInfo = on)
    PostMessages -> rights.copy(postMessages = on)
    EditMessages -> rights.copy(editMessages = on)
    DeleteMessages -> rights.copy(deleteMessages = on)
    BanUsers -> rights.copy(banUsers = on)
    InviteUsers -> rights.copy(inviteUsers = on)
    PinMessages -> rights.copy(pinMessages = on)
    ManageStories -> rights.copy(manageStories = on)
    ManageCall -> rights.copy(manageCall = on)
    Anonymous -> rights.copy(anonymous = on)
    AddAdmins -> rights.copy(addAdmins = on)
    ManageTopics -> rights.copy(manageTopics = on)
  }

  companion object {
    // Rights offered for groups and for channels respectively.
    val group = listOf(
      ChangeInfo, DeleteMessages, BanUsers, InviteUsers, PinMessages, ManageStories,
      ManageCall, Anonymous, AddAdmins
    )
    /**
     * Channels add PostMessages and EditMessages but lack BanUsers, PinMessages and Anonymous.
     * ManageTopics is in neither list, so no editor shows it.
     */
    val channel =
      listOf(ChangeInfo, PostMessages, EditMessages, DeleteMessages, InviteUsers, ManageStories, ManageCall, AddAdmins)
  }
}
