/*
 * Renders a tenant's quota card with the usage preview, a reset trigger and the receipt of the
 * last reset. TenantQuotaSection reads two model flows, the quota load phase and the reset state,
 * and passes the phase to PhaseSection. PhaseSection calls loadQuota on retry and passes the
 * loaded preview into the content block. quotaPreviewLine builds the preview text from plain
 * arguments, so it can run outside composition, and QuotaReceipt formats the receipt fields. Every
 * element's test id comes from quotaIds for the tenant, so the ids differ between tenants.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.QuotaResetReceipt
import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationFormat
import life.lifeos.feature.administration.support.AdministrationNumbers
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.DetailTestIds
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PhaseCopy
import life.lifeos.feature.administration.support.PhaseSection
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/**
 * Quota preview plus the reset receipt. The section shows the preview line,
 * the "Reset quota" trigger that opens the reset flow, and the receipt once a
 * reset has been made.
 */

internal fun quotaIds(tenantId: String): DetailTestIds = DetailTestIds("settings-tenant-detail-quota", tenantId)

@Composable
internal fun TenantQuotaSection(model: TenantCardModel) {
    // Collected with lifecycle awareness, so this state stops updating while the host lifecycle is
    // below started.
    val phase by model.quota.phase.collectAsStateWithLifecycle()
    // The reset state is a separate flow from the load phase, and only its receipt is read here.
    val reset by model.quotaReset.collectAsStateWithLifecycle()
    // Read here in composition because quotaPreviewLine is a plain function and takes the
    // localizer as an argument.
    val localizer = LocalLocalizer.current
    val ids = quotaIds(model.tenantId)
    PhaseSection(
        copy = PhaseCopy(
            title = text(StringKeys.administrationTenantsQuotaTitle),
            loading = text(StringKeys.administrationTenantsUsageLoading),
            ids = ids
        ),
        phase = phase,
        retry = model::loadQuota
    ) { preview ->
        CardBody {
            FactLine(quotaPreviewLine(localizer, preview), ids.part("preview"))
            // Clicking only calls openQuotaReset on the model, and this section shows no
            // confirmation of its own.
            LifeOSButton(
                title = text(StringKeys.administrationTenantsQuotaReset),
                testId = ids.part("reset"),
                onClick = model::openQuotaReset,
                modifier = Modifier.padding(top = Spacing.step1),
                kind = ButtonKind.Danger,
                size = ButtonSize.Compact
            )
        }
        // This sits inside the content block, so a receipt appears only when PhaseSection renders
        // the preview content. A null receipt renders nothing.
        reset.receipt?.let { receipt -> QuotaReceipt(receipt = receipt, ids = ids) }
    }
}

/**
 * The reset outcome receipt: the period, the reset-at moment, the expected
 * used-count after the reset, and the reason.
 */
@Composable
private fun QuotaReceipt(receipt: QuotaResetReceipt, ids: DetailTestIds) {
    val format = rememberAdministrationFormat()
    // The muted surface sets the receipt apart from the preview card above it.
    Box(Modifier.background(Palette.surfaceMuted)) {
        CardBody {
            FactLine(
                text(StringKeys.administrationTenantsQuotaReceiptTitle),
                ids.part("receipt"),
                weight = FactWeight.Strong
            )
            // Each receipt line fills the named placeholder of its string key. The reset moment
            // and expected count go through format, while period and reason are inserted as given.
            FactLine(
                text(StringKeys.administrationTenantsUsagePeriod, mapOf("period" to receipt.period)),
                ids.part("receipt-period")
            )
            FactLine(
                text(
                    StringKeys.administrationTenantsQuotaReceiptResetAt,
                    mapOf("date" to format.moment(receipt.resetAt))
                ),
                ids.part("receipt-at")
            )
            FactLine(
                text(
                    StringKeys.administrationTenantsQuotaReceiptExpectedUsed,
                    mapOf("used" to format.count(receipt.expectedUsed))
                ),
                ids.part("receipt-used")
            )
            FactLine(
                text(
                    StringKeys.administrationTenantsQuotaReceiptReason,
                    mapOf("reason" to receipt.reason)
                ),
                ids.part("receipt-reason")
            )
        }
    }
}

/** The preview line: the used count, the limit when there is one, and the period. */
internal fun quotaPreviewLine(localizer: Localizer, preview: QuotaUsagePreview): String {
    // The used count is formatted once and shared by both branches.
    val numbers = AdministrationNumbers(localizer)
    val used = numbers.count(preview.used)
    // Copied to a local so that the null check below smart-casts it.
    val limit = preview.limit
    // For example, when a limit is present the preview key gets used, limit and period. When limit
    // is null, the unlimited key gets only used and period, so no blank limit appears.
    return if (limit != null) {
        localizer.text(
            StringKeys.administrationTenantsQuotaPreview,
            mapOf(
                "used" to used,
                "limit" to numbers.count(limit.toDouble()),
                "period" to preview.period
            )
        )
    } else {
        localizer.text(
            StringKeys.administrationTenantsQuotaPreviewUnlimited,
            mapOf("used" to used, "period" to preview.period)
        )
    }
}
