/*
 * Renders one tenant as a tappable row in an administration list, along with the text helpers that
 * row displays. The composable reads the localizer and date formatter from composition and passes
 * them to the extension helpers, which build the created-date line and the state label. Tapping
 * anywhere on the row calls open. The caller supplies own, which adds one extra marker line.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.contracts.ManagedTenant
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.RowChevron
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationFormat
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/**
 * Falls back to the id when email is null, so the second line always has text to show.
 */
val ManagedTenant.identity: String
    get() = email ?: id

/**
 * Formats createdAt as a day string and fills it into the "date" placeholder of the localized
 * created message.
 */
fun ManagedTenant.createdLine(localizer: Localizer, format: AdministrationFormat): String =
    localizer.text(StringKeys.administrationAccountsCreated, mapOf("date" to format.day(createdAt)))

/**
 * Active and inactive tenants get separate string keys; the row also colours the inactive label as
 * a warning.
 */
fun ManagedTenant.stateTitle(localizer: Localizer): String =
    localizer.text(
        if (active) {
            StringKeys.administrationTenantsActive
        } else {
            StringKeys.administrationTenantsInactive
        },
    )

@Composable
fun TenantRow(
    tenant: ManagedTenant,
    own: Boolean,
    open: () -> Unit,
) {
    // The helpers are plain functions and cannot read composition locals, so the localizer and
    // formatter are read here and passed in.
    val localizer = LocalLocalizer.current
    val format = rememberAdministrationFormat()

    // The test id embeds the tenant id so tests can target this row.
    PressableRow(
        onClick = open,
        testId = "settings-tenant-${tenant.id}",
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Metrics.actionRowHeight)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives this column all the width left after the state label and chevron.
            // Together with maxLines 1 and ellipsis, long text is shortened instead of pushing the
            // label off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
            ) {
                LifeOSText(
                    text = tenant.name,
                    style = TextStyle.Body,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                LifeOSText(
                    text = tenant.identity,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                LifeOSText(
                    text = tenant.createdLine(localizer, format),
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shown only when the caller passes own as true, and unlike the lines above it has
                // no line limit.
                if (own) {
                    LifeOSText(
                        text = text(StringKeys.nativeAdministrationTenantOwn),
                        style = TextStyle.Label,
                        color = Palette.inkSecondary,
                    )
                }
            }
            LifeOSText(
                text = tenant.stateTitle(localizer),
                style = TextStyle.Label,
                color = if (tenant.active) Palette.inkSecondary else Palette.warning,
            )
            RowChevron()
        }
    }
}
