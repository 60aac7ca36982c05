/*
 * Shows the settings page for the tenant's current subscription, its billing balance and today's
 * usage. SubscriptionScreen builds two route-scoped models and collects each state flow with
 * lifecycle awareness. It starts their first loads and hands the states to the stateless
 * SubscriptionPage, together with one reload callback. Each section loads and shows its own
 * placeholder independently. The row composables only read a loaded TenantSubscription and leave
 * date and usage wording to SubscriptionFormat, while titleKey maps status values to string keys.
 */
package life.lifeos.feature.settings.personal

import life.lifeos.core.strings.StringKey

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.contracts.TenantSubscriptionStatus
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.SubscriptionFormat
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.FreeCreditsStub
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AdministrationApi
import life.lifeos.feature.settings.api.BillingApi
import life.lifeos.feature.settings.billing.BalanceModel
import life.lifeos.feature.settings.billing.BalanceRow
import life.lifeos.feature.settings.support.FactRow
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsListPage
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * «Поточний режим»: тенантна підписка ([SubscriptionModel]) і окремо
 * білінговий баланс, який тримає [BalanceModel].
 */
@Composable
fun SubscriptionScreen(route: Route) {
  val services = LocalAppServices.current
  // The model name "subscription" differs from "subscription-balance" below, so the same route
  // holds two separate models.
  val model =
    rememberRouteModel(route, "subscription") {
      SubscriptionModel(
        api = AdministrationApi(services.api),
        reporter = SettingsReporter.of(services),
      )
    }
  val subscriptionState by model.state.collectAsStateWithLifecycle()
  val scope = rememberCoroutineScope()
  val timeContext by services.timeContext.collectAsStateWithLifecycle()
  val localizer = LocalLocalizer.current
  // timeContext is a key even though it is not passed in, so a change in time context builds a new
  // formatter and the expiry text is formatted again.
  val format = remember(localizer, timeContext) {
    SubscriptionFormat(localizer = localizer, environment = services.timeEnvironment)
  }
  val balance =
    rememberRouteModel(route, "subscription-balance") {
      BalanceModel(
        api = BillingApi(services.api),
        reporter = SettingsReporter.of(services),
      )
    }
  val balanceState by balance.state.collectAsStateWithLifecycle()
  // Each effect is keyed on its own model, so loadIfNeeded runs when that model enters composition
  // or is replaced, and the two loads never wait for each other.
  LaunchedEffect(model) { model.loadIfNeeded() }
  LaunchedEffect(balance) { balance.loadIfNeeded() }
  // Повтор перезавантажує обидві моделі паралельно.
  SubscriptionPage(
    balance = balanceState,
    subscription = subscriptionState,
    format = format,
    reload = {
      scope.launch { model.load() }
      scope.launch { balance.load() }
    },
  )
}

/**
 * Holds no state of its own: it renders whatever ScreenState values it receives and calls reload
 * when either placeholder asks for it.
 */
@Composable
fun SubscriptionPage(
  balance: ScreenState<TenantBilling>,
  subscription: ScreenState<TenantSubscription>,
  format: SubscriptionFormat,
  reload: () -> Unit,
) {
  // Both placeholders get the same reload, so retrying from the balance section also reloads the
  // subscription, and the reverse.
  val balanceLoading = LoadPlaceholder(
    text(StringKeys.commonLoading),
    "settings-balance",
    reload,
  )
  val subscriptionLoading = LoadPlaceholder(
    text(StringKeys.administrationSubscriptionLoading),
    "settings-subscription",
    reload,
  )
  SettingsListPage(title = text(StringKeys.settingsTabSubscription)) {
    CardGroup(
      title = text(StringKeys.nativeSettingsSubscriptionNow),
    ) {
      LoadableContent(subscription, subscriptionLoading) { current ->
        SubscriptionRows(subscription = current, format = format)
      }
      LoadableContent(balance, balanceLoading) { billing -> BalanceRow(billing, "settings-subscription-balance", null) }
    }
    // Usage appears only when the subscription state carries a value, and it sits below the card
    // group rather than inside it.
    subscription.value?.let { current ->
      SubscriptionUsage(subscription = current, format = format)
    }
    InfoNote(
      text = text(FreeCreditsStub.note),
      modifier = Modifier
        .padding(start = Spacing.step6, top = Spacing.step2, end = Spacing.step6)
        .testTag("settings-free-credits-note"),
    )
  }
}

@Composable
private fun SubscriptionRows(subscription: TenantSubscription, format: SubscriptionFormat) {
  val statusLabel = text(StringKeys.administrationSubscriptionStatusLabel)
  // Only Unknown statuses have a null titleKey, so for example an unrecognised status whose raw
  // text is "trial" shows "trial" as it is.
  val statusValue =
    subscription.status.titleKey?.let { text(it) } ?: subscription.status.raw
  val planInactiveNote = text(StringKeys.nativeSettingsSubscriptionPlanDisabled)
  // Назва плану, праворуч — дата закінчення, відформатована через [format].
  ListRow(
    subscription.plan.title,
    "settings-subscription-plan",
    null,
    trailing = RowTrailing.Value(format.expiry(subscription.expiresAt?.let(ServerDate::parse))),
  )
  FactRow(statusLabel, statusValue, "settings-subscription-status")
  // The warning depends only on the plan's enabled flag, so it can appear even when the status is
  // Active.
  if (!subscription.plan.enabled) {
    InfoNote(
      text = planInactiveNote,
      modifier = Modifier.padding(Spacing.step4).testTag("settings-subscription-disabled"),
      icon = IconName.ALERT,
    )
  }
}

/**
 * Використання: скільки витрачено сьогодні з денного ліміту плану.
 */
@Composable
private fun SubscriptionUsage(subscription: TenantSubscription, format: SubscriptionFormat) {
  // Uses the same side and top padding as the free-credits note, so the two lines under the card
  // line up.
  LifeOSText(
    text = format.usage(subscription.usedToday, subscription.plan.dailyTurnLimit),
    style = TextStyle.Label,
    modifier = Modifier
      .padding(start = Spacing.step6, top = Spacing.step2, end = Spacing.step6)
      .testTag("settings-subscription-usage"),
    color = Palette.inkMuted,
  )
}

/**
 * The when has no else branch, so adding a status case makes this code fail to compile until the
 * case is mapped here; returning null for Unknown lets callers fall back to the raw text.
 */
val TenantSubscriptionStatus.titleKey: StringKey?
  get() = when (this) {
    TenantSubscriptionStatus.Active -> StringKeys.administrationSubscriptionStatusActive
    TenantSubscriptionStatus.Paused -> StringKeys.administrationSubscriptionStatusPaused
    TenantSubscriptionStatus.Cancelled -> StringKeys.administrationSubscriptionStatusCancelled
    is TenantSubscriptionStatus.Unknown -> null
  }
