/*
 * Holds one member's in-progress admin edit: rights, custom rank, whether they were already an
 * admin, and the rights to show. Each change returns a new copy, and of builds the starting draft.
 */
package life.lifeos.feature.telegramadmin.logic

import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.contracts.TelegramChatMember

data class AdminRightsDraft(
  val rights: TelegramAdminRights,
  val rank: String,
  val existing: Boolean,
  val shown: List<AdminRight>
) {

  fun on(right: AdminRight): Boolean = right.of(rights)

  fun toggle(right: AdminRight, on: Boolean): AdminRightsDraft = copy(rights = right.set(rights, on))

  /**
   * Keeps only the first 16 characters, so a 20-character entry is cut to 16.
   */
  fun rank(text: String): AdminRightsDraft = copy(rank = text.take(16))

  /**
   * Returns null when ranks is false, otherwise the trimmed rank, which may be empty.
   */
  fun rankToSend(ranks: Boolean): String? = rank.trim().takeIf { ranks }

  companion object {

    private val none = TelegramAdminRights(
      changeInfo = false,
      postMessages = false,
      editMessages = false,
      deleteMessages = false,
      banUsers = false,
      inviteUsers = false,
      pinMessages = false,
      manageStories = false,
      anonymous = false,
      manageCall = false,
      addAdmins = false,
      manageTopics = false
    )

    // Rights left off when a member without admin rights is promoted.
    private val notByDefault = setOf(AdminRight.Anonymous, AdminRight.AddAdmins)

    fun of(member: TelegramChatMember, isChannel: Boolean): AdminRightsDraft {
      val shown = if (isChannel) AdminRight.channel else AdminRight.group
      val existing = member.adminRights
      // Keeps the member's current rights when present. Otherwise it turns on every shown right
      // except Anonymous and AddAdmins, which gives seven of the nine group rights.
      val rights = existing ?: shown
        .filterNot { it in notByDefault }
        .fold(none) { acc, right -> right.set(acc, true) }
      return AdminRightsDraft(
        rights = rights,
        rank = member.rank.orEmpty(),
        existing = existing != null,
        shown = shown
      )
    }
  }
}
