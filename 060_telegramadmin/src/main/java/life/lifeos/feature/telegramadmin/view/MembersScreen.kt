/*
 * Renders member management for a Telegram group or channel as one composable that swaps between a
 * list view and in-place sub-steps. MembersScreen keeps the current step in remembered state and
 * starts the members model with the initial filter. MembersList reads the model's state flow and
 * sends search text, filter choice and row actions back into that model or into the step setter.
 * The admin and restrict steps just return to the list, while the two add steps also reload it.
 * Labels switch between group and channel wording based on the access flags.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.TelegramMemberFilter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.GroupModel
import life.lifeos.feature.telegramadmin.model.MembersModel

/** Group members: list with search and filter tabs, plus admin, restrict and add steps shown in place. */
@Composable
public fun MembersScreen(model: GroupModel, access: TelegramGroupAccess, filter: TelegramMemberFilter) {
    // With no members model the screen emits nothing at all, so none of the steps below can run.
    val members = model.members ?: return
    // The step lives only in composition memory and starts at the list; every step callback sets
    // it back to List.
    var step by remember { mutableStateOf<MembersStep>(MembersStep.List) }
    // Keyed on the members model, so start runs once per model instance; a later change of the
    // filter argument alone does not run it again.
    LaunchedEffect(members) { members.start(filter) }
    // Binding the step to s lets the Admin and Restrict branches smart-cast it and read the chosen
    // member.
    when (val s = step) {
        MembersStep.List -> MembersList(model, members, access) { step = it }
        is MembersStep.Admin -> AdminRightsStep(members, access, s.member) { step = MembersStep.List }
        is MembersStep.Restrict -> RestrictStep(members, access, s.member) { step = MembersStep.List }
        // Adding changes who is in the group, so the model is reloaded after returning to the
        // list; the admin and restrict branches skip this.
        MembersStep.AddBot -> AddBotStep(model) { step = MembersStep.List; members.reload() }
        MembersStep.Add -> AddMembersStep(model, access) { step = MembersStep.List; members.reload() }
    }
}

/**
 * Shows the header, search field, filter tabs, optional add actions and the member page, all
 * driven by the model's state.
 */
@Composable
private fun MembersList(model: GroupModel, members: MembersModel, access: TelegramGroupAccess, open: (MembersStep) -> Unit) {
    // Collected with lifecycle awareness, so updates from search or choose re-render the query,
    // tab selection and page below.
    val state by members.state.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ScreenHeader(text(if (access.isChannel) StringKeys.telegramMembersTitleChannel else StringKeys.telegramMembersTitle))
        SearchBar {
            // The field shows state.query and reports edits to members.search, so the model owns
            // the query text; the trailing it forwards the SearchBar content parameter.
            SearchField(
                text(StringKeys.telegramMembersSearch),
                state.query,
                members::search,
                "telegram-members-search",
                it,
            )
        }
        // Tabs come only from access.filters, so a filter missing there is never offered; each
        // tab's label comes from filterTitle.
        SegmentedControl(
            items = access.filters.map { TabItem(it, text(filterTitle(it)), it.raw) },
            selection = state.filter,
            onSelect = members::choose,
            testId = "telegram-members-filter",
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4)
        )
        // Only this inner column scrolls; the header, search field and tabs stay fixed above it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).formListColumn(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.Start
        ) {
            // Add actions only with the invite grant.
            if (access.canInvite) {
                SectionList(Modifier.padding(top = Spacing.step3), null, true) {
                    // Channels use subscriber wording for the same add step.
                    val addKey = if (access.isChannel) StringKeys.telegramMembersAddSubscribers else StringKeys.telegramMembersAdd
                    ListRow(text(addKey), "telegram-members-add", { open(MembersStep.Add) }, leading = RowLeading.Icon(IconName.USER_PLUS))
                    ListRow(text(StringKeys.telegramMembersAddBot), "telegram-members-add-bot", { open(MembersStep.AddBot) }, leading = RowLeading.Icon(IconName.BOT))
                }
            }
            // The row menu opens the admin or restrict step for the tapped member, and that member
            // is carried inside the step value.
            MemberPageView(
                model,
                members,
                state,
                MemberMenuActions(
                    access = access,
                    admin = { open(MembersStep.Admin(it)) },
                    restrict = { open(MembersStep.Restrict(it)) },
                ),
            )
        }
    }
}

/**
 * Maps a filter to its tab label; any filter without its own branch falls back to the All label.
 */
private fun filterTitle(f: TelegramMemberFilter): StringKey = when (f) {
    TelegramMemberFilter.Admins -> StringKeys.telegramMembersFilterAdmins
    TelegramMemberFilter.Bots -> StringKeys.telegramMembersFilterBots
    TelegramMemberFilter.Banned -> StringKeys.telegramMembersFilterBanned
    TelegramMemberFilter.Restricted -> StringKeys.telegramMembersFilterRestricted
    else -> StringKeys.telegramMembersFilterAll
}
