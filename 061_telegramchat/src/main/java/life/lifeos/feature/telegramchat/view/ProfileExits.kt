package life.lifeos.feature.telegramchat.view

/**
 * The profile sheet's exits: [close], [search] (the in-chat search entry),
 * [calls] (the chat's call entries) and the optional [manage] section.
 */
internal class ProfileExits(
    val close: () -> Unit,
    val search: () -> Unit,
    val calls: ChatCalls,
    val manage: ProfileManage = ProfileManage.none,
) {
    /** A copy whose manage section deletes through [delete]. */
    fun deletingForAll(delete: () -> Unit): ProfileExits = ProfileExits(
        close, search, calls, ProfileManage(manage.open, delete),
    )
}
