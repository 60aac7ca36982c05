/*
 * Renders a tenant's subscription as one section of the administration screen. The load phase,
 * retry callback and title/loading strings go to PhaseSection, and its content lambda receives the
 * loaded subscription. That lambda draws SubscriptionFacts and, when an edit action exists, an
 * edit row. SubscriptionFacts builds its status and expiry lines through two plain helper
 * functions. Both helpers fall back to the server's raw value when it cannot be mapped to a known
 * status or parsed as a date.
 */
package life.lifeos.feature.administration.subscription

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.contracts.TenantSubscriptionStatus
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.SubscriptionFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.DetailTestIds
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.PhaseCopy
import life.lifeos.feature.administration.support.PhaseSection
import life.lifeos.feature.administration.support.rememberSubscriptionFormat

@Composable
internal fun TenantSubscriptionSection(phase: LoadPhase<TenantSubscription>, actions: SubscriptionSectionActions) {
    // The content lambda runs with the unwrapped TenantSubscription, so the facts below never deal
    // with the loading or failed states themselves.
    PhaseSection(
        copy = PhaseCopy(
            title = text(StringKeys.administrationSubscriptionTitle),
            loading = text(StringKeys.administrationSubscriptionLoading),
            ids = DetailTestIds("settings-subscription"),
        ),
        phase = phase,
        retry = actions.retry,
    ) { subscription ->
        SubscriptionFacts(subscription)
        // The edit action is nullable: when it is null, no edit row is drawn and the section is
        // read-only. The trailing slot is passed an empty lambda, so the row shows nothing there.
        actions.edit?.let {
            MenuRow(
                title = text(StringKeys.nativeAdministrationSubscriptionEdit),
                testId = "settings-subscription-edit",
                onClick = it,
                icon = IconName.CREDIT_CARD,
                trailing = {},
            )
        }
    }
}

@Composable
fun SubscriptionFacts(subscription: TenantSubscription) {
    // subscriptionStatusTitle is not composable, so the localizer is read from the composition
    // local here and passed in.
    val localizer = LocalLocalizer.current
    val format = rememberSubscriptionFormat()
    CardBody {
        LifeOSText(
            text = subscription.plan.title,
            style = TextStyle.Title,
            modifier = Modifier.testTag("settings-subscription-plan"),
        )
        FactLine(
            text = subscriptionStatusTitle(localizer, subscription.status),
            testId = "settings-subscription-status",
            weight = FactWeight.Strong,
        )
        // Whether the plan is enabled is separate from the status, so this warning can appear
        // beside a line that reads Active.
        if (!subscription.plan.enabled) {
            FactLine(
                text = text(StringKeys.nativeSettingsSubscriptionPlanDisabled),
                testId = "settings-subscription-disabled",
                weight = FactWeight.Danger,
            )
        }
        // The formatter receives both usage today and the plan's daily turn limit, for example 12
        // and 50, and builds the usage text from them.
        FactLine(
            text = format.usage(subscription.usedToday, subscription.plan.dailyTurnLimit),
            testId = "settings-subscription-usage",
        )
        FactLine(text = expiryLine(subscription, format), testId = "settings-subscription-expiry")
    }
}

// The subscription status as display text. `Unknown` carries the server's own token, which is
// rendered verbatim.
fun subscriptionStatusTitle(localizer: Localizer, status: TenantSubscriptionStatus): String = when (status) {
    TenantSubscriptionStatus.Active -> localizer.text(StringKeys.administrationSubscriptionStatusActive)
    TenantSubscriptionStatus.Paused -> localizer.text(StringKeys.administrationSubscriptionStatusPaused)
    TenantSubscriptionStatus.Cancelled -> localizer.text(StringKeys.administrationSubscriptionStatusCancelled)
    is TenantSubscriptionStatus.Unknown -> status.raw
}

// A missing expiry is left to the formatter; an unparseable one is shown with its raw value.
private fun expiryLine(subscription: TenantSubscription, format: SubscriptionFormat): String {
    val raw = subscription.expiresAt
    if (raw == null) {
        return format.expiry(null)
    }
    val instant = ServerDate.parse(raw)
    // A null result means the string did not parse. The raw text is passed under the key "value",
    // which the localized template must use as its placeholder name.
    if (instant == null) {
        return format.localizer.text(StringKeys.nativeAdministrationSubscriptionExpiryUnreadable, mapOf("value" to raw))
    }
    return format.expiry(instant)
}
