/*
 * Builds the notification settings screen. NotificationsScreen creates a route-scoped
 * NotificationsModel from the app services and checks whether the device exposes an app
 * notifications settings page. If it does, the screen passes an open action down to
 * NotificationsPage; otherwise it passes null. The page collects the model's preferences and push
 * status and lays out delivery, topic and quiet-hours sections, whose editing is gated by
 * status.preferencesEditable. PushStatusRow turns a PushStatus into a coloured dot, a label from
 * textKey and at most one action button.
 */
package life.lifeos.feature.settings.application

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.device.SettingsPage
import life.lifeos.core.featurekit.device.SystemSettings
import life.lifeos.core.featurekit.device.rememberSystemSettings
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.push.PushStatus
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.SettingsListPage
import life.lifeos.feature.settings.support.SettingsReporter

@Composable
fun NotificationsScreen(route: Route) {
    val services = LocalAppServices.current
    // The model is created once per route through rememberRouteModel, which is given
    // NotificationsModel::close as its close function. deliverTo receives only the
    // accountPreferences::changeNotifications function reference, not the whole preferences
    // object.
    val model = rememberRouteModel(
        route = route,
        role = "notifications",
        close = NotificationsModel::close,
    ) {
        NotificationsModel(
            push = services.push,
            reporter = SettingsReporter.of(services),
            scope = services.mainScope,
            deliverTo = services.accountPreferences::changeNotifications,
        )
    }
    val system = rememberSystemSettings()
    // Keyed on system and services, so the lambda keeps its identity across recompositions and is
    // rebuilt only when either of them changes.
    val openDeviceSettings = remember(system, services) { { openNotificationSettings(system, services) } }
    // A null onEnable hides the enable button in PushStatusRow, even while notifications are
    // Denied, because there is no system page to send the user to.
    val pushSettings = if (system.has(SettingsPage.AppNotifications)) openDeviceSettings else null
    NotificationsPage(model, pushSettings)
}

/**
 * Notification status, topics and quiet hours. The topic toggles and the quiet-hours rules
 * are editable only when the push status allows it.
 */
@Composable
fun NotificationsPage(model: NotificationsModel, onEnable: (() -> Unit)?) {
    // Collection pauses while the lifecycle is below STARTED, so off-screen updates are not
    // collected until the screen returns.
    val preferences by model.preferences.collectAsStateWithLifecycle()
    val status by model.status.collectAsStateWithLifecycle()
    SettingsListPage(
        title = text(StringKeys.settingsNotificationsTitle),
    ) {
        DeliverySection(status, model, onEnable)
        // Topics and quiet hours share the same preferencesEditable flag, so one status change
        // locks or unlocks both sections together.
        TopicsSection(preferences.categories, status.preferencesEditable, model)
        QuietSection(preferences, status.preferencesEditable, model)
    }
}

/**
 * The current push status, with a way to the system screen when notifications were denied
 * and a retry when delivery failed.
 */
@Composable
fun PushStatusRow(status: PushStatus, onEnable: (() -> Unit)?, onRetry: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.menuRowHeight)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only Enabled and WhileRunning count as ready and get the online colour. Every other
            // status, including WaitingForToken, shows the neutral lineStrong dot.
            val ready = status == PushStatus.Enabled || status == PushStatus.WhileRunning
            Box(
                Modifier
                    .size(Spacing.step2)
                    .background(if (ready) Palette.presenceOnline else Palette.lineStrong, CircleShape),
            )
            LifeOSText(
                text = text(status.textKey),
                style = TextStyle.BodyL,
                modifier = Modifier.weight(1f).testTag("settings-push-status"),
                color = Palette.ink,
            )
        }
        // Both conditions must hold. For example, Denied with a null onEnable shows only the text,
        // and the other statuses never show this button.
        if (status == PushStatus.Denied && onEnable != null) {
            LifeOSButton(
                title = text(StringKeys.settingsNotificationsPushEnable),
                onClick = onEnable,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                testId = "settings-push-enable",
            )
        }
        // Failed is matched by type rather than by equality, so any Failed value shows retry
        // whatever it carries. Denied and Failed exclude each other, so the row shows at most one
        // button.
        if (status is PushStatus.Failed) {
            LifeOSButton(
                title = text(StringKeys.commonRetry),
                onClick = onRetry,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                testId = "settings-push-retry",
            )
        }
    }
}

/**
 * Maps each status to a string key. Every Failed value shares one "unavailable" key. Since this
 * when has no else branch, each new PushStatus variant needs its own branch here.
 */
val PushStatus.textKey
    get() = when (this) {
        PushStatus.Enabled -> StringKeys.settingsNotificationsPushEnabled
        PushStatus.WaitingForToken -> StringKeys.settingsNotificationsPushChecking
        PushStatus.WhileRunning -> StringKeys.nativeSettingsPushWhileRunning
        PushStatus.Denied -> StringKeys.settingsNotificationsPushDenied
        PushStatus.TurnedOff -> StringKeys.nativeNotificationsPhoneOff
        PushStatus.DisabledOnServer -> StringKeys.settingsNotificationsPushDisabled
        PushStatus.Unconfigured -> StringKeys.settingsNotificationsPushUnconfigured
        is PushStatus.Failed -> StringKeys.settingsNotificationsPushUnavailable
    }

/** Opens the system notification settings; when the page is refused, logs it and shows an error toast. */
private fun openNotificationSettings(system: SystemSettings, services: AppServices) {
    // open reports success as true, and then nothing else happens. On false, the refusal is logged
    // under the "settings" child logger with a fixed event name, and a generic error toast is
    // shown. The toast text is resolved through services.localizer at click time.
    if (system.open(SettingsPage.AppNotifications)) return
    services.logger.child("settings").warning(
        "notification_settings_unavailable",
        mapOf("error" to "settings_page_refused"),
    )
    services.toasts.show(
        services.localizer.text(StringKeys.errorUnknown),
        ToastCenter.Kind.Error,
    )
}
