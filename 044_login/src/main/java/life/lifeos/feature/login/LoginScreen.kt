/*
 * Builds the Compose login screen from a LoginModel that is created per app-services instance.
 * LoginScreen sets up the model, starts loading sign-in methods and resuming providers, and
 * provides the invitation notice through LocalLoginNotice before it draws LoginPage. LoginPage
 * collects the model's state and setup flows. A held password setup takes the place of the sign-in
 * content and also picks the top bar. Otherwise LoginContent shows loading, a failure with retry,
 * the sign-in stages or an unavailable message. Device back, the bar's back button and the error
 * haptic all depend on that same model state.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.AuthAppIcon
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.FormScreen
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SpinnerSize
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.login.rules.PasswordSetupStep
import life.lifeos.feature.login.rules.SignInStage

/**
 * Notice slot for the login page; [LoginScreen] provides the invitation notice.
 */
val LocalLoginNotice: ProvidableCompositionLocal<@Composable () -> Unit> =
    staticCompositionLocalOf { {} }

@Composable
fun LoginScreen() {
    val app = LocalAppServices.current
    val scope = rememberCoroutineScope()
    // Keyed on app, so a new context and model are built only when the services instance changes;
    // the model is handed the screen's coroutine scope, which is cancelled when LoginScreen leaves
    // composition.
    val ctx = remember(app) { AppLoginContext(app) }
    val model = remember(ctx) { LoginModel(ctx, scope) }

    // Two separate effects run in their own coroutines, so a slow method load does not hold up
    // resuming providers; both restart only when a new model is remembered.
    LaunchedEffect(model) { model.loadMethods() }
    LaunchedEffect(model) { model.providers.resume() }

    // Descendants that read LocalLoginNotice draw LoginInvitationNotice without LoginPage taking
    // it as a parameter; outside this provider the default lambda draws nothing.
    CompositionLocalProvider(
        LocalLoginNotice provides {
            LoginInvitationNotice(app)
        },
    ) {
        LoginPage(model = model)
    }
}

/**
 * Device back steps back through [LoginModel.stepBack] while the page shows a password setup
 * step or anything other than the email step.
 */
@Composable
fun LoginPage(model: LoginModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val setup by model.setup.collectAsStateWithLifecycle()
    // A held password setup is shown in place of the sign-in content.
    val held = setup
    // Back is intercepted while a setup is held or the stage is past Email; on the plain email
    // step with no setup, the system back is left to the platform.
    BackHandler(setup != null || state.progress.stage != SignInStage.Email) { model.stepBack() }
    ErrorHaptic(errorText = state.errorText)

    FormScreen(
        bar = loginBar(model, state, held),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
            horizontalAlignment = Alignment.Start,
        ) {
            val setupHeld = held
            // held is a plain local, so this null check smart-casts it to PasswordSetupModel,
            // which the delegated setup property would not allow.
            if (setupHeld != null) {
                // The host is remembered per model, so recomposition reuses one LoginSetupHost
                // instead of building a new one each time.
                PasswordSetupView(setupHeld, remember(model) { LoginSetupHost(model) }, false)
            } else {
                LoginContent(model = model, state = state)
            }
        }
    }
    // The alias notice is drawn outside the form content whenever state.aliasNotice is true, and
    // closing it goes back through the model.
    if (state.aliasNotice) AliasEmailNotice(onDismiss = { model.dismissAliasNotice() })
}

@Composable
private fun LoginContent(model: LoginModel, state: LoginState) {
    // A retry launched in this scope is cancelled if LoginContent leaves composition, for example
    // when a password setup becomes held and replaces it.
    val loadScope = rememberCoroutineScope()
    // Binding methods in the when subject lets the Failed and Loaded branches read their fields
    // through smart casts.
    when (val methods = state.methods) {
        MethodsState.Loading -> {
            LoginHeading()
            LoginProgress(label = text(StringKeys.authLoginLoadingMethods), testId = "login-methods-loading")
        }
        is MethodsState.Failed -> {
            LoginHeading()
            Banner(
                text = methods.message,
                testId = "login-methods-error",
                tone = BannerTone.Error,
            )
            LifeOSButton(
                title = text(StringKeys.commonRetry),
                testId = "login-methods-retry",
                onClick = { loadScope.launch { model.loadMethods() } },
                fullWidth = true,
            )
        }
        is MethodsState.Loaded -> when {
            // At least one sign-in method is available.
            methods.methods.anyDoor -> LoginStages(
                model = model,
                state = state,
                methods = methods.methods,
            )
            else -> {
                LoginHeading()
                LifeOSText(
                    text = text(StringKeys.authLoginUnavailable),
                    style = TextStyle.Body,
                    color = Palette.inkSecondary,
                    modifier = Modifier.testTag("login-unavailable"),
                )
            }
        }
    }
}

/** The sign-in error. */
@Composable
fun LoginError(state: LoginState) {
    // The local copy allows the null check to smart-cast to String; with no error text nothing is
    // drawn.
    val errorText = state.errorText
    if (errorText != null) {
        Banner(
            text = errorText,
            testId = "login-error",
            tone = BannerTone.Error,
        )
    }
}

/** The top bar for the current step: none on the email step, and none once password setup is done. */
@Composable
fun loginBar(model: LoginModel, state: LoginState, setup: PasswordSetupModel?): (@Composable () -> Unit)? {
    if (setup != null) {
        // Setup state is collected only while a setup is held. A setup at step Done gives no bar,
        // any other setup step gets SetupTopBar, and without a setup the Email stage gives none.
        val setupState by setup.state.collectAsStateWithLifecycle()
        if (setupState.progress.step == PasswordSetupStep.Done) return null
        return { SetupTopBar(model = model, setup = setupState) }
    }
    if (state.progress.stage == SignInStage.Email) return null
    return { StepTopBar(model = model, state = state) }
}

/**
 * The step bar: the flow in the title (login vs signup), the entered identifier underneath
 * when there is one, and a back button.
 */
@Composable
private fun StepTopBar(model: LoginModel, state: LoginState) {
    // newAccount switches the title between the signup and login step keys. The identifier
    // subtitle is dropped when empty because takeIf turns "" into null.
    val title = if (state.progress.newAccount) StringKeys.authSignupStepTitle else StringKeys.authLoginStepTitle
    LoginTopBar(
        texts = LoginBarTexts(text(title), state.identifier.takeIf { it.isNotEmpty() }),
        enabled = !state.busy,
        onBack = { model.back() },
    )
}

/** The password setup bar; it names the email only where the setup step asks for it. */
@Composable
private fun SetupTopBar(model: LoginModel, setup: PasswordSetupModel.State) {
    LoginTopBar(
        texts = LoginBarTexts(
            text(setup.progress.barTitleKey),
            setup.identifier.takeIf { setup.progress.barNamesEmail && it.isNotEmpty() },
        ),
        enabled = !setup.busy,
        onBack = { model.stepBack() },
    )
}

@Composable
private fun LoginTopBar(texts: LoginBarTexts, enabled: Boolean, onBack: () -> Unit) {
    // Both the step bar and the setup bar end up here, so tests find either one by the same
    // login-step-header tag.
    TopBar(
        title = texts.title,
        subtitle = texts.subtitle,
        modifier = Modifier.testTag("login-step-header"),
        navigation = {
            IconButton(
                icon = IconName.BACK,
                label = text(StringKeys.authStepBack),
                onClick = onBack,
                testId = "login-step-back",
                enabled = enabled,
            )
        },
    )
}

/** The centered app icon, announced as a heading with the app name. */
@Composable
fun LoginHeading() {
    val brand = text(StringKeys.nativeLoginTitle)
    // The box is marked as a heading whose description is the app name, so accessibility services
    // read the brand text instead of an unlabeled icon.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = Spacing.step2)
            .testTag("login-brand")
            .semantics {
                heading()
                contentDescription = brand
            },
        contentAlignment = Alignment.Center,
    ) {
        AuthAppIcon(modifier = Modifier.testTag("login-brand-icon"))
    }
}

@Composable
fun LoginProgress(label: String, testId: String) {
    // A medium spinner sits beside the label. The caller's testId tags the whole row.
    Row(
        modifier = Modifier.testTag(testId),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spinner(size = SpinnerSize.Md)
        LifeOSText(
            text = label,
            style = TextStyle.BodyXl,
            color = Palette.inkSecondary,
        )
    }
}

@Composable
fun ErrorHaptic(errorText: String?) {
    val haptic = rememberHaptic()
    // Keyed on errorText: going from null to "X" buzzes once, and a recomposition with the same
    // "X" does nothing. Clearing to null and then showing "X" again buzzes again.
    LaunchedEffect(errorText) {
        if (errorText != null) haptic(Haptic.Error)
    }
}
