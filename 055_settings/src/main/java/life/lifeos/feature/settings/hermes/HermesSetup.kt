package life.lifeos.feature.settings.hermes

import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesLinkToken
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm

/**
 * Issued setup material, either a connect code or a link token, together with its link id.
 */
sealed interface HermesSetup {
    /**
     * Both variants expose this, so callers can read the link id without matching on the subtype.
     */
    val linkId: String

    class Code(override val linkId: String, val issued: HermesConnectCode) : HermesSetup

    class Token(override val linkId: String, val issued: HermesLinkToken) : HermesSetup
}

/**
 * The Settings ▸ Hermes setup sheet: the issued connect code or Hermes token,
 * with copy controls that hand each secret to the platform clipboard.
 * Closing the sheet clears the secrets from the model.
 */
@Composable
fun HermesSetupSheet(model: HermesModel) =
    LifeOSSheet(
        onDismiss = model::clearSecrets,
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(
            title = text(StringKeys.settingsHermesConnect),
            closeTestId = "hermes-hide-setup",
        ),
    ) { _ ->
        ScrollingForm(Modifier.weight(1f, fill = false), false) { HermesSetupContent(model) }
    }

/**
 * The setup body alone — the issued code/token with its copy controls and the
 * hide action.
 */
@Composable
fun HermesSetupContent(model: HermesModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val services = LocalAppServices.current
    // Exhaustive over the closed `HermesSetup` union — no `else`.
    when (val s = state.setup) {
        is HermesSetup.Code -> {
            val expired = rememberCodeExpired(s.issued.expiresAt)
            if (expired) {
                // The note replaces the code once it has lapsed, so a finished
                // code is always legible.
                InfoNote(
                    text = text(StringKeys.nativeSettingsHermesCodeExpired),
                    modifier = Modifier.testTag("hermes-code-expired"),
                )
            }
            if (!expired) {
                CopyField(text(StringKeys.settingsHermesCode), s.issued.code, CopyFieldSpec("code"))
            }
            // The expiry time stays visible even after the code is hidden, so the user can see
            // when it lapsed.
            InfoNote(text(StringKeys.settingsHermesCodeExpires, mapOf("time" to absoluteTime(s.issued.expiresAt))))
            // The phrase embeds the code, the connect URL and a JSON body; a code of "ABC123"
            // gives the body {"code":"ABC123"}.
            val phrase = text(
                StringKeys.settingsHermesConnectPhrase,
                mapOf(
                    "code" to s.issued.code,
                    "url" to "${services.contour.origin}/api/hermes/connect",
                    "body" to JsonObject(mapOf("code" to JsonPrimitive(s.issued.code))).toString(),
                ),
            )
            // Like the code field, the phrase holds the code, so it is withheld once the code has
            // expired.
            if (!expired) {
                CopyField(text(StringKeys.settingsHermesPhrase), phrase, CopyFieldSpec("phrase"))
            }
        }
        is HermesSetup.Token -> {
            InfoNote(text(StringKeys.settingsHermesTokenHint))
            // The token is marked secure, so it is masked and kept to one line; the config is not
            // marked secure.
            CopyField(text(StringKeys.settingsHermesToken), s.issued.token, CopyFieldSpec("token", true))
            CopyField(
                text(StringKeys.settingsHermesConfig),
                HermesNativeConfig.yaml(s.issued),
                CopyFieldSpec("config"),
            )
            InfoNote(text(StringKeys.settingsHermesConfigHint))
            InfoNote(text(StringKeys.nativeSettingsHermesManualToolsetsHint))
            CopyField(
                text(StringKeys.settingsHermesEnv),
                HermesNativeConfig.environment(s.issued),
                CopyFieldSpec("env", true),
            )
            HermesCallExample()
        }
        // Nothing issued: no body and no hide action.
        null -> return
    }
    // Only reached for an issued code or token, because the `null` branch returns first.
    LifeOSButton(
        text(StringKeys.settingsHermesHideSetup),
        onClick = model::clearSecrets,
        kind = ButtonKind.Secondary,
        testId = "hermes-hide-setup",
    )
}

/** One value with a labeled read-only field and a copy-to-clipboard control. */
@Composable
private fun CopyField(label: String, value: String, spec: CopyFieldSpec) {
    val id = spec.id
    val secure = spec.secure
    // The clipboard copy and the feedback toast are this control's `onClick`.
    val services = LocalAppServices.current
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        LabeledField(label) {
            // Secure values stay on one line; others may span up to eight.
            LifeOSTextField(
                label,
                value,
                {},
                testId = "hermes-$id-value",
                secure = secure,
                lines = if (secure) 1..1 else 1..8,
                readOnly = true,
            )
        }
        // The toast kind is given the failure flag, so a failed copy gets the failure message and
        // kind.
        LifeOSButton(
            text(StringKeys.settingsHermesCopy),
            onClick = {
                val copied = services.clipboard.copy(value)
                services.toasts.show(
                    services.localizer.text(
                        if (copied) StringKeys.settingsHermesCopied else StringKeys.settingsHermesCopyFailed,
                    ),
                    ToastCenter.Kind.outcome(!copied),
                )
            },
            testId = "hermes-$id-copy",
            kind = ButtonKind.Secondary,
        )
    }
}

/**
 * Whether the issued code has run past `expires_at`. The initial synchronous
 * check and the wait below both read the shared [HermesCodeDeadline], built
 * over the injected time environment and sync sleeper; the state flips to
 * `true` the moment the code lapses.
 */
@Composable
private fun rememberCodeExpired(raw: String): Boolean {
    val services = LocalAppServices.current
    // Keyed on `services`, the deadline is rebuilt only when the time source or sleeper could have
    // changed, not on every recomposition.
    val clock = remember(services) {
        HermesCodeDeadline(
            now = services.timeEnvironment::now,
            sleeper = services.sync.sleeper,
        )
    }
    // The initial value comes from a synchronous check, so an already-lapsed code never shows for
    // a frame. Changing `raw` or `clock` restarts the producer, and leaving composition cancels
    // the wait.
    val expired by produceState(clock.expired(raw), raw, clock) {
        // The state outlives a key change, so it is re-read for the current code.
        value = clock.expired(raw)
        // A code that is already expired needs no wait, so the producer ends at once.
        if (!value) {
            clock.await(raw)
            // `await` returns only once the deadline has passed, so flipping to `true` here never
            // happens early.
            value = true
        }
    }
    return expired
}

/** The receipt's `expires_at` as an absolute local wall time via the shared
 *  time format, or the raw value when it cannot be parsed or formatted. */
@Composable
fun absoluteTime(raw: String): String {
    val format = rememberTimeFormat()
    // If parsing fails, the raw `expires_at` string is shown as it is.
    return ServerDate.parse(raw)?.let { format.stamp(it) } ?: raw
}
