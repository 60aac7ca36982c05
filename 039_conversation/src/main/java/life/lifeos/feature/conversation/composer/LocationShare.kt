package life.lifeos.feature.conversation.composer

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.artifacts.LocationCard
import life.lifeos.core.artifacts.LocationPayload
import life.lifeos.core.featurekit.composer.DeviceLocation
import life.lifeos.core.featurekit.composer.LocationCapture
import life.lifeos.core.featurekit.composer.LocationPermission
import life.lifeos.core.featurekit.composer.LocationPoint
import life.lifeos.core.featurekit.composer.LocationRefusal
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.locationLabel

/** How long a place label may take before the point is sent without one. */
private val LABEL_TIMEOUT = 5.seconds

/** Starts a location attachment: the rationale while permission still needs explaining, otherwise a capture. */
internal fun ComposerModel.shareLocation(addressee: String? = null) {
    val device = locationDevice
    if (device == null) {
        services.logger.warning("attachment_location_unavailable", mapOf("room" to roomId, "reason" to "no_device"))
        return
    }
    // Claiming Locating before the permission check makes a second tap while a share is underway
    // return here.
    if (!location.compareAndSet(expect = LocationStep.Idle, update = LocationStep.Locating)) return
    locationAddressee = addressee
    if (device.permission() == LocationPermission.Explain) {
        location.value = LocationStep.Explaining
    } else {
        context.scope.launch { locate(device, precise = false, previous = null) }
    }
}

/** The member answered the rationale: allowing with a device starts a capture, anything else returns to idle. */
internal fun ComposerModel.answerLocationRationale(allow: Boolean) {
    // Only the first answer to the rationale moves the step on; repeated answers find it no longer
    // Explaining.
    if (!location.compareAndSet(expect = LocationStep.Explaining, update = LocationStep.Locating)) return
    val device = locationDevice
    if (allow && device != null) {
        context.scope.launch { locate(device, precise = false, previous = null) }
    } else {
        location.value = LocationStep.Idle
        services.logger.info(
            "attachment_location_rationale_declined",
            mapOf("room" to roomId, "reason" to if (allow) "no_device" else "declined"),
        )
    }
}

/** Sharpen the fix before sending. A failed improvement on screen keeps the point already offered. */
internal fun ComposerModel.refineLocation() {
    val offered = location.value as? LocationStep.Offered ?: return
    val device = locationDevice ?: return
    // The swap succeeds only if this same offer is still shown, so a confirm or decline in between
    // wins.
    if (!location.compareAndSet(expect = offered, update = LocationStep.Locating)) return
    context.scope.launch { locate(device, precise = true, previous = offered.point) }
}

/** Never mind: the offered point is dropped and the composer is untouched. */
internal fun ComposerModel.declineLocation() {
    if (location.value !is LocationStep.Offered) return
    location.value = LocationStep.Idle
    services.logger.info("attachment_location_declined", mapOf("room" to roomId))
}

/** Lock the offered point; it is only now that the place is named and staged. */
internal fun ComposerModel.confirmLocation() {
    val offered = location.value as? LocationStep.Offered ?: return
    if (!location.compareAndSet(expect = offered, update = LocationStep.Preparing)) return
    context.scope.launch { prepare(offered.point) }
}

/** A fix that cannot be taken restores the point already offered, if any; with none, the refusal is shown to the member. */
private suspend fun ComposerModel.locate(
    device: DeviceLocation,
    precise: Boolean,
    previous: LocationPoint?,
) {
    try {
        val point = LocationCapture(device, services.logger).capture(precise = precise)
        location.value = LocationStep.Offered(point)
    } catch (refusal: LocationRefusal) {
        // A failed refine puts the earlier offer back; only a first capture with nothing offered
        // reaches the member as a refusal.
        location.value = previous?.let(LocationStep::Offered) ?: LocationStep.Idle
        if (previous != null) {
            services.logger.warning(
                "attachment_location_precise_failed",
                mapOf("room" to roomId, "reason" to refusal.reason),
            )
        } else {
            refuse(refusal)
        }
    } catch (up: CancellationException) {
        location.value = LocationStep.Idle
        services.logger.info("attachment_location_cancelled", mapOf("room" to roomId))
        throw up
    }
}

/** A blocked provider ends in Settings, an absent one in a refusal the member can read. */
private fun ComposerModel.refuse(refusal: LocationRefusal) {
    val message = services.localizer.text(refusal.text)
    if (refusal is LocationRefusal.Blocked) {
        fail(message, PermissionSettings.Location)
        services.logger.warning("attachment_refused", mapOf("room" to roomId, "reason" to refusal.reason))
    } else {
        refuseAttachment(message, refusal.reason)
    }
}

/** Names and stages the point; the step becomes armed with the draft id, or idle when nothing was staged. */
private suspend fun ComposerModel.prepare(point: LocationPoint) {
    val draft = try {
        val card = LocationCapture.card(point, label(point))
        stage(card)
    } catch (up: Throwable) {
        location.value = LocationStep.Idle
        throw up
    }
    location.value = draft?.let(LocationStep::Armed) ?: LocationStep.Idle
    locationUploadChanged()
}

/**
 * Names the point, or returns null when the lookup fails or takes longer than
 * [LABEL_TIMEOUT]; the failure is only logged and never refuses the share.
 */
private suspend fun ComposerModel.label(point: LocationPoint): String? {
    val reason = try {
        val named = withTimeoutOrNull(LABEL_TIMEOUT) {
            // Wrapping the result keeps a found label apart from the null that withTimeoutOrNull
            // returns on timeout.
            PlaceName(services.messenger.locationLabel(point.latitude, point.longitude, services.locationCardV2))
        }
        if (named != null) return named.label
        "timeout"
    } catch (up: CancellationException) {
        throw up
    } catch (failure: Exception) {
        (failure as? ApiError)?.logReason ?: failure.javaClass.simpleName
    }
    services.logger.warning("attachment_location_label_failed", mapOf("room" to roomId, "reason" to reason))
    return null
}

/** Writes the card as a location file and stages it through the intake and upload policy; returns the draft id, or null when refused. */
private suspend fun ComposerModel.stage(card: LocationCard): String? {
    val bytes = LocationPayload.encoded(card, services.locationCardV2, services.now())
    // Each call opens a new stream over the same bytes, so the content can be read more than once.
    val content = IncomingContent("location.json", "application/vnd.lifeos.location+json") {
        ByteArrayInputStream(bytes)
    }
    val file: PickedFile = try {
        withContext(context.io) { context.intake.accept(content) }
    } catch (failure: IOException) {
        refuseAttachment(
            services.localizer.text(StringKeys.conversationArtifactsAttachmentLocationFailed),
            "location_file_${failure.javaClass.simpleName}",
        )
        return null
    }
    val rejection = uploads.refusal(listOf(file), policy)
    // The intake has already kept the file, so a policy refusal removes it again.
    if (rejection != null) {
        context.intake.discard(file.file)
        refuseAttachment(rejection.text(services.localizer), "policy")
        return null
    }
    // Any earlier failure stays shown until a file is actually staged.
    dismissFailure()
    return uploads.add(file)
}
