/*
 * Renders the tenant detail screen's cards: a header built straight from a ManagedTenant, plus
 * usage and audit sections that read a phase flow from TenantCardModel. Each section hands its
 * title and loading copy, the current phase and a remembered load callback to PhaseSection, whose
 * content lambda receives the loaded value. Two private helpers build the usage strings, choosing
 * a limited or unlimited string key depending on whether the figure is null.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationNumbers
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.DetailTestIds
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.PhaseCopy
import life.lifeos.feature.administration.support.PhaseSection
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/** Card with the tenant's name, identity, creation date and state; marks the own tenant. */
@Composable
fun TenantHeader(tenant: ManagedTenant, own: Boolean) {
    val localizer = LocalLocalizer.current
    val format = rememberAdministrationFormat()
    // Every fact line in this card takes its test tag from this one tenant-scoped DetailTestIds
    // through part(...).
    val ids = DetailTestIds("settings-tenant-detail", tenant.id)
    SectionCard {
        CardBody {
            LifeOSText(tenant.name, TextStyle.Title)
            FactLine(tenant.identity, ids.part("identity"))
            FactLine(tenant.createdLine(localizer, format), ids.part("created"))
            // The state line is weighted Strong when the tenant is active and Danger when it is
            // not.
            FactLine(
                tenant.stateTitle(localizer),
                ids.part("state"),
                weight = if (tenant.active) FactWeight.Strong else FactWeight.Danger,
            )
            // The own-tenant line appears only when own is true; otherwise the card has no fourth
            // line.
            if (own) FactLine(text(StringKeys.nativeAdministrationTenantOwn), ids.part("own"))
        }
    }
}

/** Loads and shows the tenant's quota usage: period, used amount and what is still available. */
@Composable
fun TenantUsageSection(model: TenantCardModel) {
    // Collecting with lifecycle awareness means each new phase triggers recomposition only while
    // the lifecycle is at least STARTED.
    val phase by model.quota.phase.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val ids = DetailTestIds("settings-tenant-detail-usage", model.tenantId)
    val copy = PhaseCopy(
        text(StringKeys.administrationTenantsUsageTitle),
        text(StringKeys.administrationTenantsUsageLoading),
        ids,
    )
    // A bound reference like model::loadQuota is a new object on every call, so remember(model)
    // keeps PhaseSection's callback the same until the model itself changes.
    val load = remember(model) { model::loadQuota }
    PhaseSection(copy, phase, load) { preview ->
        CardBody {
            FactLine(
                text(StringKeys.administrationTenantsUsagePeriod, mapOf("period" to preview.period)),
                ids.part("period"),
            )
            FactLine(
                usedLine(localizer, preview),
                ids.part("used"),
                weight = FactWeight.Strong,
            )
            FactLine(availableLine(localizer, preview), ids.part("available"))
        }
    }
}

/**
 * Formats the used amount against its limit, for example used 3 and limit 10 fill the used and
 * limit placeholders. A null limit switches to the unlimited key, which takes only the used value.
 */
private fun usedLine(localizer: Localizer, preview: QuotaUsagePreview): String {
    val numbers = AdministrationNumbers(localizer)
    // Copying the property into a local lets the null check smart-cast it; the Int-like limit is
    // converted to Double for numbers.count.
    val limit = preview.limit
    return if (limit != null) {
        localizer.text(
            StringKeys.administrationTenantsUsageUsed,
            mapOf("used" to numbers.count(preview.used), "limit" to numbers.count(limit.toDouble())),
        )
    } else {
        localizer.text(StringKeys.administrationTenantsUsageUsedUnlimited, mapOf("used" to numbers.count(preview.used)))
    }
}

/**
 * A null available amount means no cap, so the unlimited key is used with no arguments.
 */
private fun availableLine(localizer: Localizer, preview: QuotaUsagePreview): String {
    val available = preview.available
    return if (available != null) {
        localizer.text(
            StringKeys.administrationTenantsUsageAvailable,
            mapOf("available" to AdministrationNumbers(localizer).count(available)),
        )
    } else {
        localizer.text(StringKeys.administrationTenantsUsageAvailableUnlimited)
    }
}

/** Loads and shows the tenant's audit entries, one card per entry, or a note when there are none. */
@Composable
fun TenantAuditSection(model: TenantCardModel) {
    // Like the usage section, this recomposes on each audit phase change.
    val phase by model.audit.phase.collectAsStateWithLifecycle()
    val format = rememberAdministrationFormat()
    val ids = DetailTestIds("settings-tenant-detail-audit", model.tenantId)
    val copy = PhaseCopy(
        text(StringKeys.administrationTenantsAuditTitle),
        text(StringKeys.administrationTenantsAuditLoading),
        ids,
    )
    val load = remember(model) { model::loadAudit }
    PhaseSection(copy, phase, load) { page ->
        if (page.entries.isEmpty()) {
            // With no entries the loop below does nothing, so this note is the only card.
            CardBody { FactLine(text(StringKeys.administrationTenantsAuditEmpty), ids.part("empty")) }
        }
        // One card per entry in page order; every entry shares the same "entry" test tag.
        for (entry in page.entries) {
            CardBody {
                FactLine(
                    text(
                        StringKeys.administrationTenantsAuditEntry,
                        mapOf("action" to entry.action, "date" to format.moment(entry.createdAt)),
                    ),
                    ids.part("entry"),
                )
            }
        }
    }
}
