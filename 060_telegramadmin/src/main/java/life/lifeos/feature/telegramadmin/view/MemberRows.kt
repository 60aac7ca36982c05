/*
 * Renders the member list page of a Telegram group admin screen, picking among loading skeletons,
 * an offline notice, an error banner, an empty state and the member list from the current page
 * state. Each row opens a menu whose items come from MemberMenuActions. MemberPageView routes a
 * picked item to one of four places: a coroutine call on MembersModel, the admin or restriction
 * editor, or a pending confirmation kept in local state and shown by MemberConfirm. Paging follows
 * the snapshot's nextOffset and loadingMore fields, with members::more fetching further rows and
 * members::reload retrying. Menu titles, test tags and destructive styling come from small
 * mappings at the end.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.telegram.TelegramMemberMenu
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.MemberCaption
import life.lifeos.feature.telegramadmin.model.GroupModel
import life.lifeos.feature.telegramadmin.model.Loaded
import life.lifeos.feature.telegramadmin.model.MemberAction
import life.lifeos.feature.telegramadmin.model.MembersModel
import life.lifeos.feature.telegramadmin.model.MembersState

/**
 * One status page: loading, error,
 * empty, or the member list with a load-more row.
 */
@Composable
fun MemberPageView(
    model: GroupModel,
    members: MembersModel,
    state: MembersState,
    actions: MemberMenuActions,
) {
    // Holds the member and action waiting for a yes or no; null means no confirmation dialog is
    // shown.
    var confirming by remember { mutableStateOf<Pair<TelegramChatMember, MemberAction>?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on scope and members, so the same lambda is reused across recompositions; each call
    // launches members.act in this composition's scope, which is cancelled when the page leaves
    // composition.
    val act = remember(scope, members) {
        { m: TelegramChatMember, a: MemberAction -> scope.launch { members.act(m, a) } }
    }
    when (val page = state.page) {
        Loaded.Loading -> RowSkeletons(text(StringKeys.telegramMembersLoading))
        is Loaded.Failed -> if (page.offline) {
            // An offline failure gets the shared offline notice instead of the error banner, and
            // its retry calls members.reload.
            OfflineNotice(testId = "telegram-members-offline", retry = members::reload)
        } else {
            Banner(
                text = page.text,
                testId = "telegram-members-error",
                tone = BannerTone.Error,
                action =
                    if (page.mayRetry) {
                        // The retry button appears only when the failure allows a retry.
                        BannerAction(
                            title = text(StringKeys.commonRetry),
                            testId = "telegram-members-retry",
                            onClick = members::reload,
                        )
                    } else {
                        // Without a retry the banner shows only the error text.
                        null
                    },
            )
        }
        is Loaded.Ready -> {
            val snap = page.value
            // An empty snapshot shows the empty state, so no list and no load-more row are drawn.
            if (snap.members.isEmpty()) {
                EmptyState(IconName.USERS, text(StringKeys.telegramMembersEmpty), "telegram-members-empty")
            } else {
                SectionList() {
                    snap.members.forEach { member ->
                        val items = actions.items(member)
                        // state.busy disables rows that have menu items while a member action is
                        // running.
                        MemberRow(
                            model,
                            member,
                            items,
                            state.busy,
                            onPick = { item ->
                                when {
                                    // Promote at once — no dialog.
                                    item == TelegramMemberMenu.Promote &&
                                        actions.access.promotesAtOnce -> {
                                        // This branch must stay ahead of the next one, which also
                                        // matches Promote and would open the rights editor
                                        // instead.
                                        scope.launch { members.promoteAtOnce(member) }
                                    }
                                    // Open the admin rights editor.
                                    item == TelegramMemberMenu.Promote ||
                                        item == TelegramMemberMenu.EditAdmin ->
                                        actions.admin(member)
                                    // Both restriction items open the same restriction editor;
                                    // only the menu label differs.
                                    item == TelegramMemberMenu.Restrict ||
                                        item == TelegramMemberMenu.EditRestriction ->
                                        actions.restrict(member)
                                    // Unban runs without confirmation.
                                    item == TelegramMemberMenu.Unban ->
                                        act(member, MemberAction.Unban)
                                    else -> confirming = member to actionOf(item)
                                }
                            },
                        )
                    }
                    // A cursor and an idle loader: offer one more page.
                    if (snap.nextOffset != null && !snap.loadingMore) {
                        // While more rows are loading, this row is hidden and the loading status
                        // below shows instead, so a second request cannot be started.
                        ListRow(
                            title = text(StringKeys.telegramMembersMore),
                            testId = "telegram-members-more",
                            leading = RowLeading.Icon(IconName.CHEVRON_DOWN),
                            onClick = members::more,
                        )
                    }
                }
                // Drawn outside SectionList, so the paging status sits below the list.
                if (snap.loadingMore) {
                    InlineStatus(text(StringKeys.telegramMembersLoading), tone = InlineStatusTone.Loading)
                }
                // A failed page fetch shows its error text under the rows that are already loaded,
                // which stay visible.
                snap.moreFailure?.let { InlineStatus(it, tone = InlineStatusTone.Error) }
            }
        }
    }
    // Drawn after the when, so the dialog can appear over any page state. The answer clears
    // confirming before acting, and cancelling only closes the dialog.
    confirming?.let { (member, action) ->
        MemberConfirm(
            member = member,
            action = action,
            access = actions.access,
            answer = { confirmed ->
                confirming = null
                if (confirmed) act(member, action)
            },
        )
    }
}

/** The core action a menu item requests, for the confirm dialog. */
private fun actionOf(item: TelegramMemberMenu): MemberAction = when (item) {
    // onPick handles Unban itself, so only Kick, Ban and DismissAdmin reach this mapping from the
    // menu. DismissAdmin is the one that falls through to Dismiss.
    TelegramMemberMenu.Unban -> MemberAction.Unban
    TelegramMemberMenu.Kick -> MemberAction.Kick
    TelegramMemberMenu.Ban -> MemberAction.Ban
    else -> MemberAction.Dismiss
}

/**
 * One member row: avatar + `MemberCaption` status line; tapping the row
 * opens the per-member overflow menu when it has items.
 */
@Composable
private fun MemberRow(
    model: GroupModel,
    member: TelegramChatMember,
    items: List<TelegramMemberMenu>,
    busy: Boolean,
    onPick: (TelegramMemberMenu) -> Unit,
) {
    // Each row keeps its own expanded flag, so tapping one row opens only that row's menu.
    var expanded by remember { mutableStateOf(false) }
    val timeFormat = rememberTimeFormat()
    Box {
        // A row with no menu items has no click handler, so it stays enabled even when busy. A row
        // with items is disabled while busy.
        ListRow(
            title = member.title,
            sub = MemberCaption.of(member, timeFormat),
            testId = "telegram-member-row",
            leading =
                RowLeading.Avatar(
                    model.avatar(member.photo, member.title, member.peer),
                    online = MemberCaption.online(member),
                ),
            enabled = !busy || items.isEmpty(),
            onClick = if (items.isNotEmpty()) ({ expanded = true }) else null,
        )
        // The menu sits in the same Box as the row, so it opens anchored to that row.
        ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
            // Each item closes the menu before calling onPick, so the menu is not left open behind
            // a dialog or editor.
            items.forEach { item ->
                MenuItem(
                    text = MenuItemText(text(menuTitle(item, model)), destructive = item.destructive),
                    testId = item.testTag,
                    onClick = {
                        expanded = false
                        onPick(item)
                    },
                )
            }
        }
    }
}

/**
 * Kick, Ban and DismissAdmin are styled as destructive; these are the items onPick sends to
 * confirmation.
 */
private val TelegramMemberMenu.destructive: Boolean
    get() = this == TelegramMemberMenu.Kick ||
        this == TelegramMemberMenu.Ban ||
        this == TelegramMemberMenu.DismissAdmin

/**
 * The when has no else branch, so a new TelegramMemberMenu entry will not compile until it is
 * given a test tag.
 */
private val TelegramMemberMenu.testTag: String
    get() = when (this) {
        TelegramMemberMenu.Promote -> "telegram-member-promote"
        TelegramMemberMenu.EditAdmin -> "telegram-member-edit-admin"
        TelegramMemberMenu.Restrict -> "telegram-member-restrict"
        TelegramMemberMenu.EditRestriction -> "telegram-member-edit-restriction"
        TelegramMemberMenu.Unban -> "telegram-member-unban"
        TelegramMemberMenu.Kick -> "telegram-member-kick"
        TelegramMemberMenu.Ban -> "telegram-member-ban"
        TelegramMemberMenu.DismissAdmin -> "telegram-member-dismiss-admin"
    }

/**
 * Maps each menu item to its string key; like testTag, it needs every entry listed.
 */
private fun menuTitle(item: TelegramMemberMenu, model: GroupModel) = when (item) {
    TelegramMemberMenu.Promote -> StringKeys.telegramMemberPromote
    TelegramMemberMenu.EditAdmin -> StringKeys.telegramMemberEditAdmin
    TelegramMemberMenu.Restrict -> StringKeys.telegramMemberRestrict
    TelegramMemberMenu.EditRestriction -> StringKeys.telegramMemberEditRestriction
    TelegramMemberMenu.Unban -> StringKeys.telegramMemberUnban
    // Uses the channel wording for Kick only when the profile reports a channel. A null profile or
    // access falls back to the group wording.
    TelegramMemberMenu.Kick -> if (model.profile?.access?.isChannel == true) {
        StringKeys.telegramMemberKickChannel
    } else {
        StringKeys.telegramMemberKick
    }
    TelegramMemberMenu.Ban -> StringKeys.telegramMemberBan
    TelegramMemberMenu.DismissAdmin -> StringKeys.telegramMemberDismissAdmin
}
