/*
 * Lets the user delete their account from a settings page, first behind a single danger button and
 * then through a confirmation prompt. AccountDeletionScreen builds an AccountDeletionModel and
 * redraws from its state, while DeletionPrompt sends the cancel and confirm taps back to that
 * model. The confirming flag chooses between the button and the prompt. While the deleting flag is
 * set, Back is held and the header drops its navigation.
 */
package life.lifeos.feature.settings.security

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.HeroIcon
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhen
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.SettingsPage
import life.lifeos.feature.settings.support.SettingsReporter

@Composable
fun AccountDeletionScreen(route: Route) {
    val services = LocalAppServices.current
    // The model is created once per route and key, and wraps the shared API client, a reporter and
    // a sign-out callback.
    val model = rememberRouteModel(route, "account-deletion") {
        AccountDeletionModel(
            api = AccountApi(services.api),
            reporter = SettingsReporter.of(services),
            signOut = {
                withContext(NonCancellable) {
                    services.signOut()
                }
            },
        )
    }
    // State is collected only while the lifecycle is active, and every flag below is read from
    // this snapshot.
    val state by model.state.collectAsStateWithLifecycle()
    // The warning haptic is tied to the confirming flag, so it goes with the prompt appearing.
    HapticWhen(Haptic.Warning, state.confirming)
    // When deletion is not running, Back falls through to normal handling, even with the prompt
    // open.
    BackHandler(enabled = state.deleting) { /* Back is swallowed while the deletion runs. */ }
    // In every other state the inherited chrome passes through unchanged.
    val chrome = when {
        // While deleting, the header offers no navigation.
        state.deleting -> ScreenChrome(ScreenNavigation.None) {}
        else -> LocalScreenChrome.current
    }
    // The override reaches only SettingsPage and its content.
    CompositionLocalProvider(LocalScreenChrome provides chrome) {
        SettingsPage(
            title = text(StringKeys.settingsPersonalDangerTitle),
        ) {
            Column(
                modifier = Modifier.testTag("personal-settings-danger"),
                verticalArrangement = Arrangement.spacedBy(Spacing.step4),
            ) {
                HeroIcon(icon = IconName.TRASH, modifier = Modifier.align(Alignment.CenterHorizontally))
                LifeOSText(
                    text = text(StringKeys.authDeleteAccountConsequence),
                    style = TextStyle.Body,
                    color = Palette.ink,
                )
                // The prompt replaces the danger button; the button's tap goes to the model's ask
                // handler.
                if (state.confirming) {
                    DeletionPrompt(model, state)
                } else {
                    LifeOSButton(
                        title = text(StringKeys.authDeleteAccountAction),
                        onClick = model::ask,
                        testId = "delete-account",
                        kind = ButtonKind.Danger,
                        icon = IconName.TRASH,
                        fullWidth = true,
                    )
                }
            }
        }
    }
}

/** The disclosed deletion prompt. */
@Composable
private fun DeletionPrompt(model: AccountDeletionModel, state: AccountDeletionModel.State) {
    // This scope belongs to the prompt's composition, so work launched in it is cancelled once the
    // prompt leaves the screen.
    val scope = rememberCoroutineScope()
    // The label is resolved before the modifier chain, so the semantics block gets a plain string.
    val region = text(StringKeys.authDeleteAccountRegionLabel)
    // Surface comes before padding, so the padding sits inside the raised background; paneTitle
    // announces the prompt as its own pane to accessibility services.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Raised)
            .padding(Spacing.step4)
            .semantics { paneTitle = region }
            .testTag("delete-account-prompt"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        Banner(
            text = text(StringKeys.authDeleteAccountExplanation),
            tone = BannerTone.Warning,
            testId = "delete-account-explanation",
        )
        // The error line appears only when the state holds a failure message.
        state.failure?.let { failure ->
            InlineStatus(
                failure,
                tone = InlineStatusTone.Error,
                modifier = Modifier.testTag("delete-account-error"),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel is disabled during deletion, so the prompt cannot be dismissed while the
            // request runs.
            LifeOSButton(
                modifier = Modifier.weight(1f),
                title = text(StringKeys.commonCancel),
                onClick = model::cancel,
                testId = "delete-account-cancel",
                kind = ButtonKind.Secondary,
                fullWidth = true,
                enabled = !state.deleting,
            )
            // The confirm button has no enabled flag; during deletion it shows the pending label
            // and is marked busy.
            LifeOSButton(
                modifier = Modifier.weight(1f),
                title = text(
                    if (state.deleting) StringKeys.authDeleteAccountPending
                    else StringKeys.authDeleteAccountAction,
                ),
                onClick = { scope.launch { model.confirm() } },
                testId = "delete-account-confirm",
                kind = ButtonKind.Danger,
                busy = state.deleting,
                fullWidth = true,
            )
        }
    }
}
