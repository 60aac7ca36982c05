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

import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.InviteDraft
import life.lifeos.feature.telegramadmin.logic.InviteExpiry
import life.lifeos.feature.telegramadmin.model.InvitesModel

/** Create an invite. */
@Composable
public fun InviteCreateStep(invites: InvitesModel, back: () -> Unit) {
    // The draft is kept with plain remember. It is lost when the step leaves composition or the
    // activity is recreated.
    var draft by remember { mutableStateOf(InviteDraft()) }
    // While state.busy is true, the name field and approval toggle are disabled and the submit bar
    // shows loading.
    val state by invites.state.collectAsStateWithLifecycle()
    val time = LocalAppServices.current.timeEnvironment
    val scope = rememberCoroutineScope()
    val col = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4)
    // Create bar sits outside the scrolling form so it stays reachable when the form grows past the screen.
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        StepHeader(text(StringKeys.telegramInviteCreateTitle), back)
        Column(
            modifier = formListColumn(
                Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
            ).padding(top = Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            LabeledField(
                label = text(StringKeys.telegramInviteCreateName),
                modifier = col,
                helper = text(StringKeys.telegramInviteCreateNameHint),
            ) {
                LifeOSTextField(
                    value = draft.title,
                    onValueChange = { draft = draft.title(it) },
                    label = text(StringKeys.telegramInviteCreateName),
                    enabled = !state.busy,
                    testTag = "telegram-invite-create-name",
                )
            }
            LabeledField(label = text(StringKeys.telegramInviteCreateExpires), modifier = col) {
                SegmentedControl(
                    items = InviteExpiry.entries.map {
                        TabItem(
                            it,
                            text(it.title),
                            it.name.lowercase(),
                        )
                    },
                    selected = draft.expiry,
                    onSelect = { draft = draft.copy(expiry = it) },
                    testTag = "telegram-invite-create-expires",
                )
            }
            // The usage limit picker is hidden while approval is requested. A limit chosen earlier
            // still stays in the draft.
            if (!draft.requestApproval) {
                LabeledField(label = text(StringKeys.telegramInviteCreateUsage), modifier = col) {
                    // A null choice, meaning no limit, is keyed as 0 because the control needs a
                    // non-null key. The selected value uses the same mapping, so a null limit
                    // highlights that entry.
                    SegmentedControl(
                        items = InviteDraft.usageChoices.map { value ->
                            TabItem(
                                value ?: 0,
                                value?.toString() ?: text(StringKeys.telegramInviteCreateUnlimited),
                                value?.toString() ?: "unlimited",
                            )
                        },
                        selected = draft.usageLimit ?: 0,
                        // 0 stands for "unlimited"
                        onSelect = { v -> draft = draft.copy(usageLimit = if (v > 0) v else null) },
                        testTag = "telegram-invite-create-usage",
                    )
                }
            }
            SectionList(flush = true) {
                ToggleRow(
                    label = text(StringKeys.telegramInviteCreateApproval),
                    checked = draft.requestApproval,
                    onCheckedChange = { draft = draft.copy(requestApproval = it) },
                    description = text(StringKeys.telegramInviteCreateApprovalHint),
                    enabled = !state.busy,
                    testTag = "telegram-invite-create-approval",
                )
            }
        }
        FormSubmitBar(
            action = ActionBarItem(
                label = text(StringKeys.telegramInviteCreateCreate),
                testTag = "telegram-invite-create-submit",
                onClick = {
                    scope.launch {
                        // Only a true result closes the step. On false the form stays open with
                        // the draft untouched, so the user can retry. The current time is read at
                        // the tap and passed along with the draft.
                        if (invites.create(draft, time.now())) back()
                    }
                },
            ),
            loading = state.busy,
        )
    }
}
