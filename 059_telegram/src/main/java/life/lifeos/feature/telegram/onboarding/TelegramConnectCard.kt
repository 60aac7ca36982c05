package life.lifeos.feature.telegram.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegram.connect.LiveLoginPort
import life.lifeos.feature.telegram.connect.PhoneSheetDeps
import life.lifeos.feature.telegram.connect.PhoneSheetHost
import life.lifeos.feature.telegram.connect.PhoneSheetModel

/**
 * The onboarding Telegram connect card.
 *
 * It observes the overview of the default account (`accountOf(null)`), runs the phone
 * login sheet via [PhoneSheetModel]/[PhoneSheetHost], announces a successful connection
 * with [announceConnected] and opens the messengers settings section to configure.
 *
 * The phone shown on the card comes from the [ConnectedPhones] cache, filled when the
 * sheet reports a connection.
 */
@Composable
public fun TelegramConnectCard(services: AppServices) {
    val overview = remember(services) { services.telegram.accountOf(null).overview }
    val loaded by overview.state.collectAsStateWithLifecycle()
    // Starting here and stopping on dispose are both keyed by the same overview, so each start is
    // matched by one stop.
    LaunchedEffect(overview) { overview.start() }
    DisposableEffect(overview) { onDispose { overview.stop() } }

    val sheetModel = remember(services) { PhoneSheetModel(LiveLoginPort(services.telegram.logins), services.logger) }
    // Phones of connected accounts, keyed by account id.
    val phones = remember(services) { ConnectedPhones(services.accountDefaults) }

    // Let the sheet follow the login state reported by the overview.
    val telegramStatus = loaded.status
    // The effect restarts only when the login value changes, not on every overview update, and
    // hands the current login to the sheet model.
    LaunchedEffect(telegramStatus?.login) { sheetModel.observed(loaded.status?.login) }

    val phoneSheet =
        remember(sheetModel, overview) {
            // The connected callback stores the phone before refreshing, so the refreshed card can
            // show it.
            PhoneSheetDeps(sheetModel, services.sync.sleeper, services.mainScope) { account ->
                phones.remember(account)
                announceConnected(services.toasts, services.localizer)
                // Re-read the overview so the card reflects the new connection.
                services.mainScope.launch { overview.refresh() }
            }
        }
    // The navigator may be null, in which case configure does nothing.
    val configure: () -> Unit = remember(services) {
        { services.navigator?.push(SettingsSectionRoute(SettingsSection.Messengers)) }
    }
    // With no status, no phone is looked up and the face gets a null phone. If TelegramCardFace.of
    // returns null, no card or sheet is shown.
    val face = telegramStatus?.let { phones.phoneOf(it.accountId) }.let { TelegramCardFace.of(telegramStatus, it) }
    face?.let { TelegramCardFlow(it, phoneSheet, configure) }
}

/**
 * Shows the card for [face] and hosts the phone sheet of [deps], which the card's
 * connect action opens; [onConfigure] runs on the configure action.
 */
@Composable
public fun TelegramCardFlow(
    face: TelegramCardFace,
    deps: PhoneSheetDeps,
    onConfigure: () -> Unit = {},
) {
    val model = deps.model
    // Remembered so the same open reference is reused while the model stays the same.
    val open = remember(model) { model::open }
    TelegramCardView(face, TelegramCardActions(open, onConfigure))
    PhoneSheetHost(deps)
}

/**
 * Shows the success toast once a phone number is connected, from the sheet's
 * [PhoneSheetDeps] connected callback.
 */
public fun announceConnected(toasts: ToastCenter, localizer: Localizer) {
    toasts.showAboveDock(
        localizer.text(StringKeys.nativeTelegramLoginConnected),
        IconName.CHECK,
        4_000,
    )
}
