/*
 * Renders the invitee picker for a group in two stacked sources: contacts filtered by the current
 * query, then global search results, each drawn through the shared row section below. All status
 * comes from the AddState snapshot, and every row and action reports back to the AddMembersModel
 * (start to retry, toggle to pick). An empty-state message appears only when a non-blank query
 * matches nothing in either source.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.InviteePicks
import life.lifeos.feature.telegramadmin.logic.Pick
import life.lifeos.feature.telegramadmin.model.AddMembersModel
import life.lifeos.feature.telegramadmin.model.AddState
import life.lifeos.feature.telegramadmin.model.GroupModel
import life.lifeos.feature.telegramadmin.model.Loaded

/**
 * Подбор приглашаемых: сначала контакты, затем результаты глобального поиска.
 */
@Composable
internal fun AddCandidates(
    model: GroupModel,
    adding: AddMembersModel,
    state: AddState,
) {
    // Контакты, отфильтрованные по текущему запросу; null, пока список не загружен.
    val contactsShown: List<TelegramContact>? =
        (state.contacts as? Loaded.Ready)?.value?.let { InviteePicks.contacts(it, state.query) }

    // Contacts failures offer the same retry, adding.start, whether the offline notice or the
    // error banner is shown.
    when (val c = state.contacts) {
        Loaded.Loading ->
            RowSkeletons(text(StringKeys.telegramAddMemberSearching))
        is Loaded.Failed ->
            if (c.offline) {
                OfflineNotice(testId = "telegram-add-member-offline", retry = adding::start)
            } else {
                Banner(
                    text = c.text,
                    tone = BannerTone.Error,
                    action = BannerAction(
                        text(StringKeys.commonRetry),
                        "telegram-add-member-retry",
                        onClick = adding::start,
                    ),
                    testId = "telegram-add-member-error",
                )
            }
        is Loaded.Ready ->
            if (!contactsShown.isNullOrEmpty()) {
                // In this branch contactsShown is non-null because the state is Ready, so a loaded
                // but unmatched list simply renders no section.
                PickSection(
                    model, adding, state,
                    title = text(StringKeys.telegramAddMemberContacts),
                    picks = contactsShown.map(Pick::of),
                )
            }
    }

    // A null found state means the global search has not started, so this area stays empty.
    when (val found = state.found) {
        null -> {}
        Loaded.Loading ->
            InlineStatus(text(StringKeys.telegramAddMemberSearching), tone = InlineStatusTone.Loading)
        is Loaded.Failed ->
            InlineStatus(found.text, tone = InlineStatusTone.Error)
        is Loaded.Ready ->
            if (found.value.isNotEmpty()) {
                // A person present both as a contact and in global results gets a row in each
                // section. Both rows share the same peer-based checked state.
                PickSection(
                    model, adding, state,
                    title = text(StringKeys.telegramAddMemberGlobal),
                    picks = found.value.map(Pick::of),
                )
            }
    }

    // Пусто, когда среди контактов совпадений нет, а глобальный поиск
    // не запускался или ничего не нашёл.
    val nothingFound = contactsShown?.isEmpty() == true &&
        (state.found == null || (state.found as? Loaded.Ready)?.value?.isEmpty() == true)
    // The contacts list must be loaded for the empty state to show, and a global search that is
    // loading or failed suppresses it. For example, query "ann" with no matching contacts and a
    // Ready but empty global result shows it. A blank query never shows it.
    if (nothingFound && state.query.isNotBlank()) {
        EmptyState(
            icon = IconName.SEARCH,
            title = text(StringKeys.telegramAddMemberEmpty),
            testId = "telegram-add-member-empty",
        )
    }
}

@Composable
private fun PickSection(
    model: GroupModel,
    adding: AddMembersModel,
    state: AddState,
    title: String,
    picks: List<Pick>,
) {
    SectionList(title = title, divided = true) {
        picks.forEach { pick ->
            val alreadyThere = pick.peer in state.present
            // Picks are matched by peer rather than by object, so a row counts as picked no matter
            // which section added it.
            val checked = alreadyThere || state.picked.any { it.peer == pick.peer }
            // Every row is disabled while the model is busy, blocking toggles during an add.
            SelectionRow(
                title = pick.title,
                selected = checked,
                onClick = { adding.toggle(pick) },
                enabled = !state.busy && !alreadyThere,
                subtitle = pick.username?.let { "@$it" },
                mark = SelectionMarkKind.Checkbox,
                avatar = model.avatar(pick.photo, pick.title, pick.peer),
                testId = "telegram-add-member-row",
            )
        }
    }
}
