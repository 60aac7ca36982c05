/*
 * Renders a conversation artifact that requests a secret. It collects the model's phase and starts
 * a load, then shows an empty surface while loading, a refusal note (with a retry unless the error
 * is an ApiError.Failure), or a panel for the ready request. On the ready path an effect schedules
 * a reload just past expiry while the request is pending. The panel wraps the view in
 * SecretRequestFace to derive its labels and which actions appear. The action buttons read the
 * model's running and refusal flows, and a local flag opens the filling sheet.
 */
package life.lifeos.feature.secretrequestartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.time.Duration
import java.time.Instant

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import life.lifeos.core.artifacts.ArtifactSurface
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.format.ServerDate
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

/**
 * The secret request card: loads [model] and shows its loading, refused or ready phase.
 */
@Composable
public fun SecretRequestCard(model: SecretRequestModel, onManage: (SecretRequestManage) -> Unit) {
    val phase by model.phase.collectAsStateWithLifecycle()
    // Keyed on the model instance, so the load runs once when the card enters composition and
    // again only for a different model, not on each recomposition.
    LaunchedEffect(model) { model.load() }
    when (val current = phase) {
        // The empty loading surface carries the same status tag as the refused card, so both
        // states are found under "secret-request-status".
        SecretRequestPhase.Loading -> ArtifactSurface(Modifier.testTag("secret-request-status")) {}
        is SecretRequestPhase.Refused -> RefusedCard(current.error, model)
        is SecretRequestPhase.Ready -> {
            // The expiry timer is composed only in the Ready branch, so when the phase leaves
            // Ready the effect leaves composition and its pending delay is cancelled.
            ExpiryReload(current, model)
            SecretRequestPanel(SecretRequestFace(current.view), model, onManage)
        }
    }
}

@Composable
private fun RefusedCard(error: ApiError, model: SecretRequestModel) {
    val scope = rememberCoroutineScope()
    // An ApiError.Failure counts as an answered refusal and shows its localized message. Any other
    // error kind falls back to the generic unavailable text.
    val answered = error is ApiError.Failure
    ArtifactSurface(Modifier.testTag("secret-request-status")) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            horizontalAlignment = Alignment.Start,
        ) {
            val note = if (answered) LocalLocalizer.current.message(error)
            else text(StringKeys.conversationArtifactsSecretRequestStateUnavailable)
            LifeOSText(note, TextStyle.BodyL, color = Palette.inkSecondary)

            // Only an unanswered refusal offers a retry; an answered failure ([ApiError.Failure]) shows its message.
            if (!answered) {
                LifeOSButton(
                    title = text(StringKeys.commonRetry),
                    testId = "secret-request-retry",
                    onClick = { scope.launch(block = reloadAction(model)) },
                    kind = ButtonKind.Secondary,
                    size = ButtonSize.Compact,
                )
            }
        }
    }
}

/**
 * Reloads [model] just past `expires_at` while the request is pending, so the card does not keep showing a window
 * the server has closed. A missing or unparsable `expires_at` arms nothing, and neither does a settled request.
 */
@Composable
public fun ExpiryReload(ready: SecretRequestPhase.Ready, model: SecretRequestModel) {
    val expires = ready.view.expiresAt
    val state = ready.view.state
    // Keyed on expiry and state, the effect restarts when either changes, cancelling any running
    // delay. For example, a reload that returns a settled state cancels the timer and arms
    // nothing.
    LaunchedEffect(expires, state) {
        val deadline = ServerDate.parse(expires) ?: return@LaunchedEffect
        if (SecretRequestFace(ready.view).pending) {
            // Negative gaps are clamped to zero. A deadline 30 s ahead waits 31,000 ms. A deadline
            // already 5 s past waits only the 1,000 ms margin before reloading.
            val msUntil = Duration.between(Instant.now(), deadline).toMillis().coerceAtLeast(0L)
            delay(msUntil + EXPIRY_MARGIN_MS)
            model.load()
        }
    }
}

/** Margin waited past the expiry before reloading. */
private const val EXPIRY_MARGIN_MS = 1_000L

@Composable
private fun SecretRequestPanel(
    face: SecretRequestFace,
    model: SecretRequestModel,
    onManage: (SecretRequestManage) -> Unit,
) {
    val localizer = LocalLocalizer.current
    // The filling sheet is keyed to the request id, so a different request starts with the sheet closed.
    val id = face.view.id
    var filling by remember(id) { mutableStateOf(false) }
    // The service name is put into the localized region string, which becomes the surface's
    // accessibility description.
    val region = text(StringKeys.conversationArtifactsSecretRequestRegion, mapOf("service" to face.view.service))
    ArtifactSurface(
        Modifier
            .semantics { contentDescription = region }
            .testTag("secret-request-card"),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            horizontalAlignment = Alignment.Start,
        ) {
            PanelHeader(face)
            LifeOSText(face.view.purpose, TextStyle.BodyL, color = Palette.inkSecondary)

            // Where the secret is stored.
            Column(
                Modifier.testTag("secret-request-stored"),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
                horizontalAlignment = Alignment.Start,
            ) {
                LifeOSText(
                    text(StringKeys.conversationArtifactsSecretRequestStoredLabel),
                    TextStyle.Label,
                    color = Palette.inkMuted,
                )
                LifeOSText(face.storedIn(localizer), TextStyle.Body, color = Palette.ink)
            }
            // Filling only flips the local flag. The sheet itself is composed outside the surface.
            PanelActions(face, model, PanelCalls(onFill = { filling = true }, onManage = onManage))
        }
    }
    // The sheet also requires the request to be fillable, so it closes if a reload makes the
    // request unfillable, even though the flag is still true.
    if (filling && face.fillable) {
        SecretRequestSheet(face, model, onClose = { filling = false })
    }
}

@Composable
private fun PanelHeader(face: SecretRequestFace) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        GlyphTile(IconName.LOCK, tint = Palette.ink, iconSize = Metrics.iconSizeCompact)
        // A weight of 1 makes the text column take the row width left over after the glyph tile.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.section), horizontalAlignment = Alignment.Start) {
            LifeOSText(face.view.service, TextStyle.LabelL, color = Palette.ink)
            // The state label turns to the success colour only when the request is filled. Every
            // other state stays muted.
            LifeOSText(
                text(face.stateKey),
                TextStyle.Label,
                modifier = Modifier.testTag("secret-request-state"),
                color = if (face.filled) Palette.success else Palette.inkMuted,
            )
        }
    }
}

@Composable
private fun PanelActions(
    face: SecretRequestFace,
    model: SecretRequestModel,
    calls: PanelCalls,
) {
    val running by model.running.collectAsStateWithLifecycle()
    val refusal by model.refusal.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // A refusal is shown only when no run is active, so an old error is hidden while a new attempt
    // is in flight.
    refusal?.takeIf { running == null }?.let {
        InlineStatus(LocalLocalizer.current.message(it), Modifier.testTag("secret-request-error"), InlineStatusTone.Error)
    }

    if (face.fillable) {
        // Open and revoke are both disabled while any run is active. Revoke shows as busy only
        // during its own Revoke run.
        LifeOSButton(
            title = text(StringKeys.conversationArtifactsSecretRequestOpen),
            testId = "secret-request-open",
            onClick = calls.onFill,
            size = ButtonSize.Compact,
            icon = IconName.KEY,
            fullWidth = true,
            enabled = running == null,
        )
        LifeOSButton(
            title = text(StringKeys.conversationArtifactsSecretRequestRevoke),
            testId = "secret-request-revoke",
            onClick = { scope.launch(block = revokeAction(model)) },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            busy = running == SecretRequestRun.Revoke,
            enabled = running == null,
        )
    }
    // The manage action appears whenever the face supplies a place, even if the request is not
    // fillable. It is never disabled during runs and simply passes the place to the caller.
    face.manage?.let { place ->
        LifeOSButton(
            title = text(StringKeys.conversationArtifactsSecretRequestManage),
            testId = "secret-request-manage",
            onClick = { calls.onManage(place) },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}
