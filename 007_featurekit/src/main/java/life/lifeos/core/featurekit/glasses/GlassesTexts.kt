/*
 * Turns each glasses connection status and each glasses failure into the string key to show for
 * it, and leaves the lookup of the actual text to the caller.
 */
package life.lifeos.core.featurekit.glasses

import life.lifeos.core.glasses.GlassesFailure
import life.lifeos.core.glasses.GlassesStatus
import life.lifeos.core.strings.StringKeys

/**
 * Maps the glasses [GlassesFailure] and [GlassesStatus] enums to string keys.
 */
object GlassesTexts {
    /**
     * String key for a status line.
     */
    fun status(status: GlassesStatus) = when (status) {
        // Both whens are expressions with no else branch, so adding a status or failure value
        // fails to compile until it is given a key here.
        GlassesStatus.NotConnected -> StringKeys.nativeGlassesStatusNotConnected
        GlassesStatus.Connecting -> StringKeys.nativeGlassesStatusConnecting
        GlassesStatus.Connected -> StringKeys.nativeGlassesStatusConnected
        GlassesStatus.Unavailable -> StringKeys.nativeGlassesStatusUnavailable
        GlassesStatus.Folded -> StringKeys.nativeGlassesStatusFolded
    }

    /**
     * String key for a failure message, one key per failure value.
     */
    fun failure(failure: GlassesFailure) = when (failure) {
        GlassesFailure.MetaAIMissing -> StringKeys.nativeGlassesErrorMetaAIMissing
        GlassesFailure.RegistrationFailed -> StringKeys.nativeGlassesErrorRegistrationFailed
        GlassesFailure.CameraDenied -> StringKeys.nativeGlassesErrorCameraDenied
        GlassesFailure.Unavailable -> StringKeys.nativeGlassesErrorUnavailable
        GlassesFailure.BluetoothDenied -> StringKeys.nativeGlassesErrorBluetoothDenied
        GlassesFailure.StreamStopped -> StringKeys.nativeGlassesErrorStreamStopped
        // Photo failure uses a nativeGlassesVoice key, not a nativeGlassesError key like the other
        // failures.
        GlassesFailure.PhotoFailed -> StringKeys.nativeGlassesVoicePhotoFailed
    }
}
