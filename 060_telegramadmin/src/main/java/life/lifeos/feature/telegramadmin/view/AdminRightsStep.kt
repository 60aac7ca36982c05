/*
 * Renders the editor for one member's admin rank and rights, with save and dismiss actions. Edits
 * go into a local AdminRightsDraft that is replaced on every change. While the shared members
 * state reports busy, every input is disabled. Save and dismiss each launch a suspend call on
 * MembersModel in a composition-scoped coroutine, and they navigate back only when that call
 * returns true.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.AdminRightsDraft
import life.lifeos.feature.telegramadmin.model.MemberAction
import life.lifeos.feature.telegramadmin.model.MembersModel

/**
 * The rights editor of one member's admin settings: the rank field (where the group ranks admins),
 * the right toggles, and — when the member is already an admin — the Dismiss affordance.
 */
@Composable
internal fun AdminRightsStep(
    members: MembersModel,
    access: TelegramGroupAccess,
    member: TelegramChatMember,
    back: () -> Unit,
) {
    // The draft is keyed on member, so passing a different member rebuilds it from that member and
    // whether the group is a channel. Otherwise the draft keeps its edits across recompositions.
    var draft by remember(member) { mutableStateOf(AdminRightsDraft.of(member, access.isChannel)) }
    // Controls whether the dismiss confirmation is shown. The dismiss row sets it, and the dialog
    // callback clears it.
    var dismissing by remember { mutableStateOf(false) }
    // Collection pauses while the lifecycle is below STARTED. Only busy is read here, to lock the
    // controls during a request.
    val state by members.state.collectAsStateWithLifecycle()
    // Coroutines in this scope are cancelled when the step leaves composition, which also cancels
    // any pending save or dismiss.
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        StepHeader(
            text(StringKeys.telegramAdminTitle),
            back,
        )
        // weight(1f) gives the scrolling form all the height left over, which keeps the submit bar
        // pinned below it.
        Column(
            Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()).formListColumn(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            // The rank field appears only when the group ranks admins. The number 16 is passed to
            // the hint text as its limit value.
            if (access.ranksAdmins) {
                LabeledField(
                    text(StringKeys.telegramAdminRank),
                    Modifier.padding(start = Spacing.step4, top = Spacing.step4, end = Spacing.step4),
                    hint = text(StringKeys.telegramAdminRankHint, mapOf("limit" to 16)),
                ) {
                    LifeOSTextField(
                        placeholder = text(StringKeys.telegramAdminRankPlaceholder),
                        text = draft.rank,
                        onTextChange = { draft = draft.rank(it) },
                        testId = "telegram-admin-rank",
                        enabled = !state.busy,
                    )
                }
            }
            SectionList(title = text(StringKeys.telegramAdminRightsHeader)) {
                // draft.shown picks which rights get toggles. Each change swaps in a new draft
                // rather than mutating the old one.
                draft.shown.forEach { right ->
                    ToggleRow(
                        title = text(right.title),
                        checked = draft.on(right),
                        onCheckedChange = { draft = draft.toggle(right, it) },
                        testId = "telegram-admin-right-${right.testName}",
                        enabled = !state.busy,
                    )
                }
            }
            // The dismiss row is offered only for a member the draft marks as an existing admin.
            // It opens the confirmation instead of acting directly.
            if (draft.existing) {
                SectionList() {
                    ListRow(
                        title = text(StringKeys.telegramMemberDismissAdmin),
                        testId = "telegram-admin-dismiss",
                        leading = RowLeading.Icon(IconName.UNLINK),
                        tone = RowTone.Danger,
                        enabled = !state.busy,
                        onClick = { dismissing = true },
                    )
                }
            }
        }
        FormSubmitBar(
            primary = ActionBarItem(text(StringKeys.telegramAdminSave), testId = "telegram-admin-save") {
                // Launched on the composition scope so the suspend save can run from this click
                // handler.
                scope.launch {
                    // rankToSend receives ranksAdmins, so the rank sent depends on whether the
                    // group ranks admins. A false result keeps the user on this step.
                    if (members.saveAdmin(member, draft.rights, draft.rankToSend(access.ranksAdmins))) back()
                }
            },
            busy = state.busy,
        )
    }

    // The dialog is placed outside the column so it overlays the whole step.
    if (dismissing) {
        MemberConfirm(member, MemberAction.Dismiss, access) { confirmed ->
            dismissing = false
            // dismissing is cleared before the result is checked, so a cancelled dialog simply
            // closes. A confirmed one runs the dismiss and goes back only on success.
            if (confirmed) scope.launch { if (members.act(member, MemberAction.Dismiss)) back() }
        }
    }
}
