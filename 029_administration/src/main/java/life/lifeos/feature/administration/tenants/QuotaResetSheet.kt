/*
 * Shows a confirmation sheet for resetting a tenant's quota, driven by a QuotaResetModel whose
 * state and quota flows are collected here. Once the quota preview loads, it adds a warning banner
 * and a fact line. The reason field and confirmation checkbox send edits back through editReason
 * and toggleConfirmed. Submitting runs model.submit in the caller's coroutine scope. While
 * state.busy is true, the sheet can't be dismissed and the cancel button, reason field and
 * checkbox are disabled.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.HapticWhenPresent
import life.lifeos.feature.administration.support.text
import life.lifeos.feature.administration.support.value

@Composable
internal fun QuotaResetSheet(tenant: ManagedTenant, model: QuotaResetModel, scope: CoroutineScope) {
    // Lifecycle-aware collection makes each emission from the model's flows recompose the sheet
    // while it is visible.
    val state by model.state.collectAsStateWithLifecycle()
    val quota by model.quota.collectAsStateWithLifecycle()
    // The preview stays null until quota usage has loaded; null hides the preview section and is
    // also passed to canSubmit.
    val preview = quota.value
    // The test tags come from the tenant id, so each part's tag from ids.part is tied to that
    // tenant.
    val ids = quotaIds(tenant.id)
    val localizer = LocalLocalizer.current
    // The name and identity placeholders let the title tell apart tenants that share a display
    // name.
    val title = text(
        StringKeys.administrationTenantsQuotaConfirmTitle,
        mapOf("name" to tenant.name, "identity" to tenant.identity),
    )

    // Making the sheet non-dismissible while busy stops it from closing through model::close
    // during a submit.
    LifeOSSheet(
        onDismiss = model::close,
        style = SheetStyle(canvas = true, expanded = true),
        head = SheetHead(title),
        dismissible = !state.busy,
    ) { control ->
        // Pads for the IME so the reason and confirmation stay reachable while typing.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .imePadding()
                .formColumn()
                .padding(Spacing.step4)
                .testTag(ids.part("confirm")),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            // The preview is only shown once the quota usage has loaded.
            if (preview != null) {
                Banner(
                    text(StringKeys.administrationTenantsQuotaConfirmBody, mapOf("period" to preview.period)),
                    ids.part("confirm-body"),
                    tone = BannerTone.Warning,
                )
                // The localizer is read once at the top of the composable, because
                // quotaPreviewLine takes it as a plain argument.
                FactLine(quotaPreviewLine(localizer, preview), ids.part("confirm-preview"))
            }

            Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
                // The same string key labels both the surrounding field and the text field.
                LabeledField(text(StringKeys.administrationTenantsQuotaReason)) {
                    LifeOSTextField(
                        text(StringKeys.administrationTenantsQuotaReason),
                        state.draft.reason,
                        model::editReason,
                        ids.part("reason"),
                        enabled = !state.busy,
                    )
                }
                InfoNote(text(StringKeys.administrationTenantsQuotaReasonHint))
            }

            SelectionRow(
                text(StringKeys.administrationTenantsQuotaConfirmed),
                state.draft.confirmed,
                ids.part("confirmed"),
                model::toggleConfirmed,
                mark = SelectionMarkKind.Checkbox,
                enabled = !state.busy,
            )

            // The error line is composed only when the state holds a failure, so clearing the
            // failure removes it.
            state.failure?.let { failure ->
                InlineStatus(
                    text = failure.text(),
                    tone = InlineStatusTone.Error,
                    modifier = Modifier.testTag(ids.part("failure")),
                )
            }

            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3)) {
                // Cancel closes through the sheet's own control, not through model::close
                // directly.
                LifeOSButton(
                    title = text(StringKeys.commonCancel),
                    testId = ids.part("cancel"),
                    onClick = control::close,
                    modifier = Modifier.weight(1f),
                    kind = ButtonKind.Secondary,
                    fullWidth = true,
                    enabled = !state.busy,
                )
                // The label changes to the busy text while a submit is running, alongside the
                // button's busy flag.
                LifeOSButton(
                    title = text(
                        if (state.busy) {
                            StringKeys.administrationTenantsQuotaBusy
                        } else {
                            StringKeys.administrationTenantsQuotaSubmit
                        },
                    ),
                    testId = ids.part("submit"),
                    onClick = { scope.launch { model.submit() } },
                    modifier = Modifier.weight(1f),
                    kind = ButtonKind.Danger,
                    busy = state.busy,
                    fullWidth = true,
                    enabled = model.canSubmit(state, preview),
                )
            }
        }

        // The failure is passed so the warning haptic is tied to its presence; with no failure
        // there is nothing to signal.
        HapticWhenPresent(Haptic.Warning, state.failure)
    }
}
