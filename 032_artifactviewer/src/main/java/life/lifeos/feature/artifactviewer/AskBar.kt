/*
 * Gives the artifact viewer's ask feature an AskModel and the bar that drives it. The two remember
 * functions differ only in lifetime: one ties the model to the route, the other to composition and
 * the artifact id. Both build it through the same factory from the artifact's room timeline, the
 * intents service and a feature scope. AskBar holds the draft, passes it to the model's send with
 * the consent gate, and acts on the verdict it gets back.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys

/** Ask model kept for the route's lifetime and closed when the route goes away. */
@Composable
fun rememberAskModel(
    route: Route,
    origin: ArtifactViewing,
    services: AppServices,
): AskModel =
    rememberRouteModel(route, "viewer-ask", AskModel::close) { newAskModel(origin, services) }

/** Ask model for an overlay viewer; rebuilt per artifact id and closed when it leaves composition. */
@Composable
fun rememberOverlayAskModel(
    origin: ArtifactViewing,
    services: AppServices,
): AskModel {
    // Keying on origin.id builds a fresh model when the viewer switches artifacts, instead of
    // reusing one bound to the previous artifact's room.
    val model = remember(origin.id) { newAskModel(origin, services) }
    // Keyed on the model, so a model replaced by an id change has its onDispose run and is closed,
    // as is the last one when the overlay leaves composition.
    DisposableEffect(model) { onDispose { model.close() } }
    return model
}

/**
 * The timeline is looked up by the artifact's roomId, so asks go to the room the artifact belongs
 * to.
 */
private fun newAskModel(origin: ArtifactViewing, services: AppServices): AskModel =
    AskModel(
        origin,
        services.timelines.timeline(origin.roomId),
        services.intents,
        services.featureScope("artifact-viewer"),
    )

/**
 * The ask bar at the foot of the artifact viewer. Send hands the draft text to
 * [AskModel.send] and reports the verdict as a toast.
 */
@Composable
fun AskBar(
    model: AskModel,
    services: AppServices,
    onSent: () -> Unit,
) {
    // The draft survives saved-state recreation, and because it is keyed on model.draftKey, a
    // different key starts from an empty string.
    var draft by rememberSaveable(model.draftKey) { mutableStateOf("") }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.canvas)
            .padding(horizontal = Spacing.step3, vertical = Spacing.step2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarStamp(AvatarContent.Lifeos, size = AvatarSize.Md)
        // Weight 1f gives the field whatever width the avatar and send button leave, and it grows
        // from one to four lines.
        LifeOSTextField(
            placeholder = text(StringKeys.nativeArtifactViewerAsk),
            text = draft,
            onTextChange = { draft = it },
            testId = "viewer-ask",
            modifier = Modifier.weight(1f),
            kind = TextFieldKind.Flat,
            lines = 1..4,
        )
        // Whether a send is allowed comes from AskDraft.canSend, given both the draft and the
        // model's sending flag.
        IconButton(
            icon = IconName.SEND,
            label = text(StringKeys.chatComposerSend),
            testId = "viewer-ask-send",
            kind = IconButtonKind.Accent,
            enabled = AskDraft.canSend(draft, model.sending),
            onClick = {
                val gate = services.aiConsent
                model.send(draft, gate) { verdict ->
                    when (verdict) {
                        // Only a Sent verdict clears the draft and calls onSent, so a Kept verdict
                        // leaves the text in place to retry.
                        AskVerdict.Sent -> {
                            services.toasts.show(
                                services.localizer.text(
                                    StringKeys.nativeMediaViewerAskSent,
                                ),
                            )
                            // The draft is emptied before onSent runs, so the caller gets control
                            // after the field is already clear.
                            draft = ""
                            onSent()
                        }
                        is AskVerdict.Kept -> services.toasts.showFailure(
                            verdict.error,
                            services.localizer.message(verdict.error),
                        )
                    }
                }
            },
        )
    }
}
