/*
 * Builds a form for a new invite and submits it through InvitesModel. The draft lives in local
 * Compose state and each edit replaces it with a new InviteDraft, via title() or copy(). The
 * model's state flow supplies only the busy flag, which disables inputs and is handed to the
 * submit bar. Submitting launches a coroutine that passes the draft and the current time to
 * invites.create, and navigates back only when that call returns true, so a false result leaves
 * the form and its draft on screen.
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
    // Held with remember, so the draft lasts only while this step stays in composition; every
    // callback below assigns a fresh InviteDraft instead of mutating the current one.
    var draft by remember { mutableStateOf(InviteDraft()) }
    val state by invites.state.collectAsStateWithLifecycle()
    // Only the service is captured here; now() is read at the moment of submission, not when the
    // form is composed.
    val time = LocalAppServices.current.timeEnvironment
    val scope = rememberCoroutineScope()
    // Shared horizontal inset for each labeled field; the SectionList below is not given it.
    val col = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4)
    // Create bar sits outside the scrolling form so it stays reachable when the form grows past the screen.
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        StepHeader(text(StringKeys.telegramInviteCreateTitle), back)
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth()
                    .verticalScroll(rememberScrollState()).formListColumn().padding(top = Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            LabeledField(
                label = text(StringKeys.telegramInviteCreateName),
                modifier = col,
                hint = text(StringKeys.telegramInviteCreateNameHint),
            ) {
                LifeOSTextField(
                    text = draft.title,
                    onTextChange = { draft = draft.title(it) },
                    placeholder = text(StringKeys.telegramInviteCreateName),
                    enabled = !state.busy,
                    testId = "telegram-invite-create-name",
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
                    selection = draft.expiry,
                    onSelect = { draft = draft.copy(expiry = it) },
                    testId = "telegram-invite-create-expires",
                )
            }
            // Turning approval on hides this section but does not clear draft.usageLimit, so any
            // previously chosen limit is still passed to create.
            if (!draft.requestApproval) {
                LabeledField(label = text(StringKeys.telegramInviteCreateUsage), modifier = col) {
                    // A null choice becomes key 0 with the unlimited label; a null usageLimit also
                    // selects 0, so that tab is highlighted by default. Picking a tab keyed 10,
                    // for example, stores 10, while picking the 0 tab stores null.
                    SegmentedControl(
                        items = InviteDraft.usageChoices.map { value ->
                            TabItem(
                                value ?: 0,
                                value?.toString() ?: text(StringKeys.telegramInviteCreateUnlimited),
                                value?.toString() ?: "unlimited",
                            )
                        },
                        selection = draft.usageLimit ?: 0,
                        // 0 stands for "unlimited"
                        onSelect = { v -> draft = draft.copy(usageLimit = if (v > 0) v else null) },
                        testId = "telegram-invite-create-usage",
                    )
                }
            }
            SectionList() {
                // Toggling this on or off immediately shows or hides the usage section above,
                // because both read the same draft.
                ToggleRow(
                    title = text(StringKeys.telegramInviteCreateApproval),
                    checked = draft.requestApproval,
                    onCheckedChange = { draft = draft.copy(requestApproval = it) },
                    subtitle = text(StringKeys.telegramInviteCreateApprovalHint),
                    enabled = !state.busy,
                    testId = "telegram-invite-create-approval",
                )
            }
        }
        // The busy flag from the model state is passed on, so the bar reflects an in-flight
        // create.
        FormSubmitBar(
            primary = ActionBarItem(
                title = text(StringKeys.telegramInviteCreateCreate),
                testId = "telegram-invite-create-submit",
                onClick = {
                    scope.launch {
                        // The scope comes from rememberCoroutineScope, so leaving composition
                        // cancels this launch; back() runs only when create reports success.
                        if (invites.create(draft, time.now())) back()
                    }
                },
            ),
            busy = state.busy,
        )
    }
}
