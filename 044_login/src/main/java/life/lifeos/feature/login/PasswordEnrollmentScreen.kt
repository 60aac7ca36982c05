/*
 * Runs password enrollment: one PasswordSetupModel for the Enroll purpose, seeded with the
 * signed-in account's email, plus an EnrollmentSetupHost, both passed to PasswordSetupView. The
 * model's state flow drives the title, back handling and chrome. When its step reaches Done, a
 * toast is shown and signOutWithNewPassword runs. While busy, navigation chrome is removed and
 * back presses are consumed without action.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.PasswordSetupStep

/** Password-setup screen for enrolling a password. */
@Composable
fun PasswordEnrollmentScreen() {
    val services = LocalAppServices.current
    // Keyed on services, so the model and host are rebuilt only when services change. With no
    // identity, the email is empty.
    val model = remember(services) {
        PasswordSetupModel(
            context = AppLoginContext(services),
            purpose = PasswordPurpose.Enroll,
            email = services.account.identity.value?.email.orEmpty(),
        )
    }
    val host = remember(services) { EnrollmentSetupHost(services) }
    val state by model.state.collectAsStateWithLifecycle()
    // The title reads the purpose from state rather than the Enroll constant passed in.
    val isResetPurpose = state.progress.purpose == PasswordPurpose.Reset
    // Recomputed each composition: the saved hint if a notification was delivered, else the
    // notification-missing text.
    val savedMessage = text(
        if (state.progress.notificationDelivered) {
            StringKeys.authPasswordSavedHint
        } else {
            StringKeys.authPasswordNotificationMissing
        },
    )
    // Once setup is done, confirm it and sign out so the user signs in
    // again with the new password.
    LaunchedEffect(state.progress.step) {
        // The effect restarts only when step changes, so Done triggers the toast and sign-out once
        // per transition.
        if (state.progress.step == PasswordSetupStep.Done) {
            services.toasts.show(savedMessage)
            signOutWithNewPassword(services)
        }
    }
    // Active while busy, where back does nothing, or when the step doesn't leave on back, where
    // model.back() moves within the flow.
    BackHandler(enabled = state.busy || !state.progress.leavesOnBack) {
        if (!state.busy) model.back()
    }
    // While busy, navigation is replaced with None.
    val chrome = if (state.busy) {
        ScreenChrome(navigation = ScreenNavigation.None) {}
    } else {
        LocalScreenChrome.current
    }
    CompositionLocalProvider(LocalScreenChrome provides chrome) {
        Column(modifier = Modifier.fillMaxSize().background(Palette.canvas).imePadding()) {
            ScreenHeader(
                text(
                    if (isResetPurpose) StringKeys.authPasswordResetTitle else StringKeys.authAccountCreatePassword,
                ),
            )
            // weight(1f) lets the form scroll in the space left below the header.
            Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                Column(modifier = Modifier.formColumn().padding(Spacing.step4)) {
                    PasswordSetupView(
                        model = model,
                        host = host,
                    )
                }
            }
        }
    }
}
