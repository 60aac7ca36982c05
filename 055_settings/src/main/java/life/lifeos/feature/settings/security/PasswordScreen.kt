/*
 * Shows the account-password settings page: it loads whether the account has a password, then
 * shows either a change form or a note, plus a link to enrollment. PasswordScreen builds one
 * PasswordModel per route, starts its load and collects its state flow. PasswordForm and
 * PasswordSubmit collect the same flow and send field edits and submits back through the model.
 * When the state carries an unsent-changes question, the screen shows a confirm dialog whose two
 * actions call back into the model.
 */
package life.lifeos.feature.settings.security

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.account.SignOutQuestion
import life.lifeos.core.featurekit.account.unsentBeforeSignOut
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.format.PasswordRule
import life.lifeos.core.navigation.PasswordEnrollmentRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsPage
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Settings page for changing the account password, with a link to password enrollment.
 */
@Composable
fun PasswordScreen(route: Route) {
    val services = LocalAppServices.current
    // The model is kept per route under the "password" key, so its lambdas capture these services
    // once. Sign-out runs under NonCancellable, so it finishes even if the coroutine that started
    // it, such as the dialog's, is cancelled when the screen leaves composition.
    val model =
        rememberRouteModel(route, "password") {
            PasswordModel(
                api = AccountApi(services.api),
                reporter = SettingsReporter.of(services),
                unsent = { services.unsentBeforeSignOut() },
                signOut = { withContext(NonCancellable) { services.signOut() } },
            )
        }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Keyed on the model, so recomposition does not restart the load; only a new model instance
    // starts it again.
    LaunchedEffect(model) { model.loadIfNeeded() }
    HapticOnChange(Haptic.Error, state.rejections)

    // Unsent changes would be lost on sign-out — confirm before going on.
    state.unsentQuestion?.let { question ->
        val localizer = LocalLocalizer.current
        // The confirm label reuses the submit text. Confirm is suspending and launched in the
        // screen scope, while cancel is a plain model call.
        ConfirmDialog(
            text = SignOutQuestion.text(localizer, question),
            confirm =
                DialogAction(
                    text(StringKeys.settingsPersonalPasswordSubmit),
                    "personal-settings-password-unsent-confirm",
                    { scope.launch { model.confirmUnsent() } },
                    destructive = true,
                ),
            cancel =
                DialogAction(
                    text(StringKeys.authSignOutCancel),
                    "personal-settings-password-unsent-cancel",
                    model::cancelUnsent,
                ),
        )
    }

    // Retry calls load() rather than loadIfNeeded(), so a failed load can be attempted again.
    val placeholder =
        LoadPlaceholder(
            loading = text(StringKeys.commonLoading),
            testId = "personal-settings-password",
            retry = { scope.launch { model.load() } },
        )

    // Comparing with true also treats a null value as false, so the footer submit button stays
    // hidden until the load yields true.
    SettingsPage(
        title = text(StringKeys.settingsPersonalPasswordTitle),
        footer = if (state.hasPassword.value == true) ({ PasswordSubmit(model) }) else null,
    ) {
        LifeOSText(
            text(StringKeys.settingsPersonalPasswordDescription),
            TextStyle.BodyL,
            color = Palette.inkSecondary,
        )
        // The placeholder covers the load states; the lambda runs only once a Boolean is
        // available. The enrollment button below sits outside this block, so it shows in every
        // load state.
        LoadableContent(
            state = state.hasPassword,
            placeholder = placeholder,
        ) { hasPassword ->
            if (hasPassword) {
                PasswordForm(model)
            } else {
                // No password set — nothing to change here.
                InfoNote(text = text(StringKeys.errorsPasswordNotSet))
            }
        }
        // Enrollment has its own route.
        LifeOSButton(
            title = text(StringKeys.settingsPersonalPasswordEnroll),
            testId = "personal-settings-password-enroll",
            onClick = { services.navigator?.push(PasswordEnrollmentRoute) },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}

/**
 * Collects the state itself because the footer lambda only receives the model. The submit
 * coroutine uses this composable's scope, so it is cancelled if the footer leaves composition, for
 * example when hasPassword stops being true.
 */
@Composable
private fun PasswordSubmit(model: PasswordModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    LifeOSButton(
        title = text(StringKeys.settingsPersonalPasswordSubmit),
        testId = "personal-settings-password-submit",
        onClick = { scope.launch { model.submit() } },
        busy = state.busy,
        enabled = state.check.ready,
        fullWidth = true,
    )
}

/**
 * Each field edits through model.edit with a copy of the state, so the model keeps a single state
 * object that check and failure are read from.
 */
@Composable
private fun PasswordForm(model: PasswordModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val current = text(StringKeys.settingsPersonalPasswordCurrent)
    val new = text(StringKeys.settingsPersonalPasswordNew)
    val confirmation = text(StringKeys.settingsPersonalPasswordConfirmation)
    // The message takes its bounds from the ends of PasswordRule.lengths. If the range were
    // 12..128, it would get min 12 and max 128.
    val lengthText =
        text(
            StringKeys.errorsPasswordInvalid,
            mapOf("min" to PasswordRule.lengths.first, "max" to PasswordRule.lengths.last),
        )
    LabeledField(current) {
        LifeOSTextField(
            placeholder = current,
            text = state.current,
            onTextChange = { value -> model.edit { it.copy(current = value) } },
            testId = "personal-settings-password-current",
            secure = true,
        )
    }
    val lengthError = lengthText.takeIf { state.check.lengthProblem }
    // The passphrase hint is dropped whenever the length error shows, so the new-password field
    // never shows both at once.
    LabeledField(
        label = new,
        hint = text(StringKeys.authPasswordPassphraseHint).takeIf { lengthError == null },
    ) {
        LifeOSTextField(
            placeholder = new,
            text = state.new,
            onTextChange = { value -> model.edit { it.copy(new = value) } },
            testId = "personal-settings-password-new",
            secure = true,
            error = lengthError,
        )
    }
    LabeledField(confirmation) {
        LifeOSTextField(
            placeholder = confirmation,
            text = state.confirmation,
            onTextChange = { value -> model.edit { it.copy(confirmation = value) } },
            testId = "personal-settings-password-confirmation",
            secure = true,
            error = text(StringKeys.authSignupMismatch).takeIf { state.check.mismatch },
        )
    }
    // The notice appears only while the model holds a failure text, and disappears once failure
    // becomes null.
    state.failure?.let { failure ->
        InlineStatus(
            text = failure,
            tone = InlineStatusTone.Error,
            modifier = Modifier.testTag("personal-settings-password-notice"),
        )
    }
    InfoNote(text = text(StringKeys.settingsPersonalPasswordAfterChange))
}
