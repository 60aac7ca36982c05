/*
 * Renders the Gmail connect card for one room, driven by a GmailStepModel taken from the injected
 * services. GmailStepCard obtains the model for the room and triggers its load, and
 * GmailStepCardView collects the model's face state and picks a body. A Hidden face renders
 * nothing, a Connected face shows the account, rights and a configure action, and any other face
 * shows the sign-in line, an optional failure and a Connect button. Tapping Connect launches
 * model.connect on the services' sign-in scope, and the model's connecting and failure flows then
 * feed back into the button and the error line.
 */
package life.lifeos.feature.connectorartifact.gmail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ConnectCardFrame
import life.lifeos.core.designsystem.ConnectedAccess
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProviderLogo
import life.lifeos.core.designsystem.SettingsHead
import life.lifeos.core.designsystem.SummaryDetail
import life.lifeos.core.designsystem.SummaryHeading
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.ModelKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.connectorartifact.ConnectorRights
import life.lifeos.feature.connectorartifact.ConnectorServices

/**
 * The **Gmail** connect step card.
 *
 * One [ConnectCardFrame] holding one [SettingsHead] (Gmail glyph + provider logo, display-name title),
 * a status sub-line that flips from "not connected" to "connected", and a body that shows either the
 * request (a one-line sign-in trust line + a Connect button) or the connected account + rights, backed
 * by a `GmailStepModel`.
 *
 * Connecting runs on the sign-in scope of the injected [ConnectorServices].
 */
@Composable
fun GmailStepCard(
    roomId: String,
    services: ConnectorServices,
) {
    // Keyed on roomId, so a new room yields a new model, and the role embeds the room, e.g. room
    // "r1" gives role "gmail-step:r1". The lambda is the factory handed to obtain for building the
    // model.
    val model = remember(roomId) { services.models.obtain(ModelKey(route = null, role = "gmail-step:$roomId")) { GmailStepModel(roomId = roomId, services = services) } }
    // Keyed on the model instance, so the load is requested again only when a different model is
    // returned.
    LaunchedEffect(model) { model.loadOnce() }
    GmailStepCardView(model = model, services = services)
}

@Composable
internal fun GmailStepCardView(
    model: GmailStepModel,
    services: ConnectorServices,
    browser: ExternalBrowser = rememberExternalBrowser(),
) {
    val face by model.face.collectAsStateWithLifecycle()
    val connected = face as? GmailStepFace.Connected

    // The face is collected before this early return, so the composable stays subscribed and draws
    // the card again once the face leaves Hidden.
    if (face == GmailStepFace.Hidden) return

    val l = LocalLocalizer.current
    val head = SettingsHead(
        icon = ConnectorMarks.glyph(SERVICE_ID),
        title = ConnectorMarks.name(l, SERVICE_ID),
        sub = text(
            if (connected != null) StringKeys.conversationArtifactsConnectorStateConnected
            else StringKeys.nativeArtifactsConnectorGmailNotConnected,
        ),
        logo = ProviderLogo.Gmail,
    )
    // The heading's confirmed flag and the status sub-line both come from the same connected
    // check, so they always agree.
    ConnectCardFrame(
        heading = SummaryHeading(text = head, confirmed = connected != null, tag = CARD_TAG),
        modifier = Modifier.testTag("gmail-connect-card"),
    ) {
        // The correct text + single action flip on the state — request or connected, never both.
        if (connected != null) {
            GmailConnectedBody(face = connected, model = model)
        } else {
            // The coroutine runs in services.signIns rather than a composition scope, so the card
            // leaving composition does not by itself cancel a sign-in in progress.
            GmailRequestBody(model = model, connect = { services.signIns.launch { model.connect(browser) } })
        }
    }
}

@Composable
private fun GmailRequestBody(
    model: GmailStepModel,
    connect: () -> Unit,
) {
    val connecting by model.connecting.collectAsStateWithLifecycle()
    val failure by model.failure.collectAsStateWithLifecycle()
    LifeOSText(
        text = text(StringKeys.conversationArtifactsConnectorGmailSignIn),
        style = TextStyle.BodyS,
        modifier = Modifier.testTag("gmail-card-trust"),
        color = Palette.inkSecondary,
    )
    // The error line appears only while the model reports a failure, and its text is localized
    // through the current localizer.
    failure?.let {
        InlineStatus(
            text = LocalLocalizer.current.message(it),
            modifier = Modifier.testTag("gmail-card-failure"),
            tone = InlineStatusTone.Error,
        )
    }
    // The button stays enabled while connecting, and only its busy flag reflects the model's
    // connecting state.
    LifeOSButton(
        title = text(StringKeys.conversationArtifactsConnectorConnect),
        testId = "gmail-card-connect",
        onClick = connect,
        kind = ButtonKind.Primary,
        size = ButtonSize.Compact,
        busy = connecting,
        enabled = true,
    )
}

@Composable
private fun GmailConnectedBody(
    face: GmailStepFace.Connected,
    model: GmailStepModel,
) {
    val l = LocalLocalizer.current
    // With no account on the face, account stays null and no account row is built.
    val account =
        face.account
            ?.let { SummaryDetail(title = text(StringKeys.conversationArtifactsConnectorAccount), value = it) }
    // Rights are derived from the connected face's scopeSet with the localizer, and the configure
    // action calls model.configure under the test id "gmail-card-configure".
    ConnectedAccess(
        account = account,
        rights = ConnectorRights.of(face.scopeSet, l),
        configure = ChatAction(
text(StringKeys.nativeArtifactsConnectorConfigure), "gmail-card-configure", model::configure),
    )
}

/**
 * Used for both the glyph and the localized name lookups in the card head.
 */
private const val SERVICE_ID = "gmail"
private const val CARD_TAG = "gmail-card"
