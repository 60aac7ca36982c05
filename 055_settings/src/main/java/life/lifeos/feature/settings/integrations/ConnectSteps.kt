/*
 * Compose screens for the connect wizard, driven by a ConnectModel whose state flow supplies the
 * pair code and a busy flag. ConnectCode turns the code's server expiry into a per-second
 * countdown through rememberSecondsLeft, and that countdown decides whether the code is live. A
 * live code shows copyable code and phrase fields, an expiry line and an outline reissue button.
 * Otherwise it shows an expired warning and a full reissue button. Reissuing launches
 * model.newCode in the composition's coroutine scope, and the new code restarts the countdown.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.StepItem
import life.lifeos.core.designsystem.StepRow
import life.lifeos.core.designsystem.StepState
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import java.time.Instant
import kotlin.time.Duration.Companion.seconds

// Shared pieces of the connect wizard: the IDENTITY, CODE and WAIT steps.
// IDENTITY names the app, CODE issues and refreshes the pair code and
// phrase, WAIT walks the issued/exchange/pick stages.

/** App-name field with a note below it. */
@Composable
fun ConnectName(name: String, busy: Boolean, onName: (String) -> Unit) {
    Column(Modifier.testTag("agent-connect-name")) {
        LabeledField(
            label = text(StringKeys.nativeAgentIntegrationsWizardNameLabel),
            hint = text(StringKeys.nativeAgentIntegrationsWizardNameHint),
        ) {
            // The field is disabled while busy, so the name cannot be edited while a request is in
            // flight.
            LifeOSTextField(
                text = name,
                onTextChange = onName,
                placeholder = text(StringKeys.nativeAgentIntegrationsWizardNameLabel),
                testId = "agent-connect-name-input",
                enabled = !busy,
            )
        }
    }
    InlineStatus(text(StringKeys.nativeAgentIntegrationsWizardNameNote))
}

// ── CODE step ─────

/** Step title with an optional muted hint below it. */
@Composable
fun StepIntro(title: String, hint: String? = null) {
    LifeOSText(title, TextStyle.Title)
    hint?.let { LifeOSText(it, TextStyle.Body, color = Palette.inkMuted) }
}

/**
 * Renders the CODE and WAIT parts together, keeping the expiry display, copy fields and stage rows
 * consistent with a single live flag.
 */
@Composable
fun ConnectCode(model: ConnectModel, host: IntegrationsHost) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Display name of the integration; falls back to Hermes when none is set.
    val kindName = text(IntegrationKinds.name(model.integration()?.kind ?: HermesIntegrationKind.Hermes))
    val code = state.code
    val secondsLeft = rememberSecondsLeft(code)
    // A code whose expiresAt cannot be parsed gets 0 seconds left, so it is treated as expired
    // rather than live.
    val live = code != null && secondsLeft > 0
    val format = rememberTimeFormat()
    // This is empty when there is no code or the expiry does not parse; the texts that use it
    // still render, just without a time.
    val expiresAt = code?.let { ServerDate.parse(it.expiresAt)?.let(format::clock).orEmpty() }.orEmpty()
    // (Re)issues the pair code.
    val newCode: () -> Unit = remember(scope, model) { { scope.launch { model.newCode() } } }

    Column(Modifier.testTag("agent-connect-code")) {
        StepIntro(
            title = text(StringKeys.nativeAgentIntegrationsWizardCodeTitle, mapOf("kind" to kindName)),
            hint = text(StringKeys.nativeAgentIntegrationsWizardCodeHint, mapOf("kind" to kindName)),
        )
    }

    // The code and the connect phrase, each copyable, with the expiry readout between them.
    if (live) {
        // Here live implies code is non-null, which is why the !! holds.
        CopyValue(
            CopySpec(text(StringKeys.nativeAgentIntegrationsWizardCode), code!!.code, "agent-connect-code"),
            host.copy,
        )
        LifeOSText(
            text(
                StringKeys.nativeAgentIntegrationsWizardCodeExpires,
                mapOf("time" to expiresAt, "left" to leftText(secondsLeft)),
            ),
            TextStyle.CaptionRegular,
            color = Palette.inkMuted,
        )
        // The phrase bundles the host origin with the code, so pasting it on the agent side needs
        // no other input.
        CopyValue(
            CopySpec(
                text(StringKeys.nativeAgentIntegrationsWizardPhrase, mapOf("kind" to kindName)),
                phrase(code, host.origin),
                "agent-connect-phrase",
            ),
            host.copy,
        )
    }

    // Expired notice.
    if (code != null && !live) {
        InlineStatus(
            text = text(StringKeys.nativeAgentIntegrationsWizardCodeExpired),
            modifier = Modifier.testTag("agent-connect-code-expired"),
            tone = InlineStatusTone.Warning,
        )
    }

    // New-code button while no live code is shown.
    if (!live) {
        // This covers both the first visit, where there is no code yet, and an expired code. It
        // shares its test tag with the outline button below, but the two conditions exclude each
        // other.
        LifeOSButton(
            text(StringKeys.nativeAgentIntegrationsWizardNewCode),
            "agent-connect-new-code", busy = state.busy,
            onClick = newCode,
            fullWidth = true,
        )
    }

    // WAIT stages: issued, exchange, pick.
    Column(Modifier.testTag("agent-connect-wait")) {
        // The issued row exists only while live. Without it, the exchange row falls back to
        // Pending.
        if (live) StepRow(
            StepItem("issued", text(StringKeys.nativeAgentIntegrationsWizardWaitIssued, mapOf("time" to expiresAt)), StepState.Done),
        )
        StepRow(
            StepItem("exchange", text(StringKeys.nativeAgentIntegrationsWizardWaitExchange, mapOf("kind" to kindName)), if (live) StepState.Active else StepState.Pending),
        )
        StepRow(StepItem("pick", text(StringKeys.nativeAgentIntegrationsWizardWaitPick), StepState.Pending))
    }
    InlineStatus(text(StringKeys.nativeAgentIntegrationsWizardWaitHint))
    if (live) {
        // While a code is live, the outline variant still lets the user reissue before expiry.
        LifeOSButton(
            text(StringKeys.nativeAgentIntegrationsWizardNewCode),
            "agent-connect-new-code", kind = ButtonKind.Outline, busy = state.busy, onClick = newCode,
            fullWidth = true,
        )
    }
}

/** Connect phrase carrying the connect URL and the protocol-2 JSON body. */
@Composable
private fun phrase(code: HermesConnectCode, origin: String): String {
    // For a code "AB12" this serialises to {"code":"AB12","protocol":2}, the body placed in the
    // phrase.
    val body = JsonObject(
        mapOf(
            "code" to JsonPrimitive(code.code),
            "protocol" to JsonPrimitive(2),
        ),
    ).toString()
    val url = "$origin/api/hermes/connect"
    return text(
        StringKeys.nativeAgentIntegrationsWizardPhraseText,
        mapOf("url" to url, "body" to body),
    )
}

/** `m:ss` — the expiry readout. */
fun leftText(seconds: Long): String {
    // For example, 125 seconds gives m=2 and s=5, padded to "2:05". Minutes are not capped, so
    // 3700 gives "61:40".
    val m = seconds / 60
    val s = seconds % 60
    return "$m:${s.toString().padStart(2, '0')}"
}

/** Seconds left until the code expires, or 0 once due/missing (the
 *  expired signal). Recomputed from the clock every second. */
@Composable
private fun rememberSecondsLeft(code: HermesConnectCode?): Long {
    val format = rememberTimeFormat()
    // The function returns 0 before starting any ticking when there is no code or the expiry is
    // unparseable.
    val deadline: Instant = code?.let { ServerDate.parse(it.expiresAt) } ?: return 0
    // Keying on deadline restarts the countdown whenever a new code arrives. Keying on format
    // picks up a changed clock source.
    val left by produceState(initialValue = secondsBetween(format.now, deadline), key1 = deadline, key2 = format) {
        // The loop exits once the value reaches 0, so ticking stops after expiry until the key
        // changes.
        while (value > 0) {
            delay(1.seconds)
            value = secondsBetween(format.now, deadline)
        }
    }
    return left
}

/**
 * Whole epoch seconds are subtracted, dropping sub-second parts. A deadline already passed clamps
 * to 0 instead of going negative.
 */
private fun secondsBetween(now: Instant, deadline: Instant): Long =
    (deadline.epochSecond - now.epochSecond).coerceAtLeast(0)
