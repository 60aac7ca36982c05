/*
 * Shows the billing balance as one settings list row. The balance becomes a localized amount
 * string, the optional reply estimate becomes the row's subtitle, and both go to the shared
 * ListRow together with an optional chevron. All strings are resolved through text() from string
 * keys with a "count" argument.
 */
package life.lifeos.feature.settings.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import kotlin.math.roundToLong

import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.FreeCreditsStub
import life.lifeos.core.strings.StringKeys

/**
 * Balance row with an optional tap handler.
 * When [onClick] is non-null a trailing chevron is shown; when it is null the row is read-only.
 * The amount is the balance rounded to whole units and never shown below zero.
 */
@Composable
fun BalanceRow(
    billing: TenantBilling,
    testId: String,
    onClick: (() -> Unit)?,
) {
    // The "count" argument is the rounded cents value itself, not a BillingMoney string.
    // roundToLong rounds to nearest, so 149.5 gives 150, and -3.2 gives -3, which is then clamped
    // to 0. A NaN balance makes roundToLong throw.
    val amount = text(
        FreeCreditsStub.amount,
        mapOf(
            "count" to billing.balanceCents.roundToLong().coerceAtLeast(0L),
        ),
    )
    // When estimatedReplies is null, description stays null and the row is drawn without a
    // subtitle.
    val description = billing.estimatedReplies?.let { replies ->
        text(
            StringKeys.nativeSettingsBillingEstimate,
            mapOf("count" to replies),
        )
    }
    ListRow(
        title = text(StringKeys.nativeSettingsBillingBalance),
        testId = testId,
        onClick = onClick,
        sub = description,
        trailing = RowTrailing.Custom {
            // The amount and chevron sit side by side, spaced by Spacing.step2 and vertically
            // centered.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tag is derived from the row's testId: for example, "balance" becomes
                // "balance-amount", so tests can find the amount separately from the row.
                LifeOSText(
                    text = amount,
                    style = TextStyle.Mono,
                    color = Palette.ink,
                    modifier = Modifier.testTag("$testId-amount"),
                )
                // The chevron has no handler of its own; taps go through the onClick passed to
                // ListRow.
                if (onClick != null) {
                    LifeOSIcon(
                        name = IconName.CHEVRON_RIGHT,
                        size = Metrics.iconSizeCompact,
                        tint = Palette.inkMuted,
                    )
                }
            }
        },
    )
}
