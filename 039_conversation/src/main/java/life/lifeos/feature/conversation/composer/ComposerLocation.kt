package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.LocationPin
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.composer.LocationCapture
import life.lifeos.core.featurekit.composer.LocationChoice
import life.lifeos.core.featurekit.composer.LocationPoint
import life.lifeos.core.featurekit.composer.deviceLocationAvailable
import life.lifeos.core.featurekit.composer.rememberDeviceLocation
import life.lifeos.core.strings.StringKeys

/** The share-location choice, present where a device location is available and the draft is not a thread reply. */
@Composable
internal fun rememberLocationChoice(composer: ComposerModel): LocationChoice? {
    // Thread replies never get the choice, and this return comes before the step is collected, so
    // nothing is collected when no choice is offered.
    if (!deviceLocationAvailable || composer.threadRootId != null) return null
    val step by composer.location.collectAsStateWithLifecycle()
    // Busy covers every step except Idle, including while the rationale or confirm dialog is
    // showing.
    return LocationChoice(
        busy = step != LocationStep.Idle,
        pick = remember(composer) { { composer.shareLocation() } },
    )
}

/**
 * Binds the model to the device location and shows the location dialog for the current step.
 */
@Composable
internal fun LocationBinding(composer: ComposerModel) {
    val device = rememberDeviceLocation()
    // Bind the device to the model; unbind on dispose, unless another device has been bound since.
    DisposableEffect(composer, device) {
        composer.locationDevice = device
        onDispose { if (composer.locationDevice === device) composer.locationDevice = null }
    }
    // Any step other than Explaining or Offered shows no dialog here.
    when (val step = composer.location.collectAsStateWithLifecycle().value) {
        // The rationale shown before the location request.
        LocationStep.Explaining -> LocationRationale(composer)
        // A fix is ready; ask the user to send or cancel it.
        is LocationStep.Offered -> LocationConfirm(composer, step.point)
        else -> Unit
    }
}

/**
 * Explains why location is asked: "Allow" answers the rationale with yes, cancel with no.
 */
@Composable
private fun LocationRationale(composer: ComposerModel) {
    ConfirmDialog(
        text =
            DialogText(
                title = text(StringKeys.nativeLocationAndroidRationaleTitle),
                message = text(StringKeys.nativeLocationAndroidRationaleMessage),
            ),
        confirm =
            DialogAction(
                title = text(StringKeys.nativeLocationAndroidRationaleAllow),
                testId = "location-rationale-allow",
                onClick = { composer.answerLocationRationale(true) },
            ),
        cancel =
            DialogAction(
                title = text(StringKeys.commonCancel),
                testId = "location-rationale-cancel",
                onClick = { composer.answerLocationRationale(false) },
            ),
    )
}

/**
 * The confirm card for a fresh fix: coordinates, an approximate note when applicable,
 * send and cancel actions, and, for a coarse fix, an option to refine to a precise location.
 */
@Composable
private fun LocationConfirm(
    composer: ComposerModel,
    point: LocationPoint,
) {
    // Only the coordinates are filled; the pin exists to format them.
    val pin = LocationPin(point.latitude, point.longitude, null, null)
    val card = LocationCapture.card(point, null)
    // Null unless the card is approximate, so listOfNotNull drops it and the message is then just
    // the coordinates.
    val approximate = text(StringKeys.conversationArtifactsLocationApproximate).takeIf { card.approximate }
    // The precise switch always starts unchecked and is left out entirely for a non-coarse fix.
    // Only switching it on calls refineLocation; switching it back off does nothing.
    ConfirmDialog(
        text =
            DialogText(
                title = text(StringKeys.conversationArtifactsLocationCardTitle),
                message = listOfNotNull(pin.coordinates, approximate).joinToString("\n"),
                emphasis = approximate,
            ),
        confirm =
            DialogAction(
                title = text(StringKeys.conversationArtifactsLocationConfirm),
                testId = "location-confirm-send",
                onClick = composer::confirmLocation,
            ),
        cancel =
            DialogAction(
                title = text(StringKeys.commonCancel),
                testId = "location-confirm-cancel",
                onClick = composer::declineLocation,
            ),
        option =
            DialogOption(
                title = text(StringKeys.nativeLocationAndroidPrecise),
                checked = false,
                testId = "location-confirm-precise",
                onCheckedChange = { if (it) composer.refineLocation() },
            ).takeIf { point.coarse },
    )
}
