package life.lifeos.core.voicemode

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import life.lifeos.core.glasses.GlassesDevice
import life.lifeos.core.glasses.GlassesFailure
import life.lifeos.core.glasses.GlassesState

/**
 * One Voice Mode glasses lifecycle event, as the bridge may report it.
 * The payload is metadata only: enum names and state labels, never a device
 * object, id, camera frame, media bytes, photo, or credential.
 * These cross the bridge as JSON
 * (`{"event":"toggle","registration":"registered","camera":"active","device":"ready","display":false,"simulated":false}`).
 */
@Serializable
data class VoiceGlassesReport(
    /** Which lifecycle event this carries. */
    val event: Event,
    /** Registration state name with a lowercased first letter. */
    val registration: String,
    /** Camera access state name with a lowercased first letter. */
    val camera: String,
    /** `none`, `unlinked`, `folded`, or `ready`. Never identifies a device. */
    val device: String,
    /** Whether the current device has a display; false when there is no device. */
    val display: Boolean,
    /** Whether the bridge is running in simulated mode. */
    val simulated: Boolean,
    /** Failure name with a lowercased first letter, or `error` for an unmapped error. Absent when the event succeeded. */
    val failure: String? = null,
    /** `error` only: the offending exception's simple class name. Never its message. */
    val detail: String? = null,
) {
    /** Compares the device-state fields only, ignoring [event], [failure] and [detail]. */
    fun same(other: VoiceGlassesReport): Boolean =
        copy(event = other.event, failure = other.failure, detail = other.detail) == other

    /** Which lifecycle event a [VoiceGlassesReport] carries. */
    @Serializable
    enum class Event {
        /**
         * The serial names, not the constant names, are the JSON strings the bridge sends, so
         * renaming a constant leaves the wire format unchanged.
         */
        @SerialName("linked") Linked,
        @SerialName("changed") Changed,
        @SerialName("toggle") Toggle,
        @SerialName("failed") Failed,
        @SerialName("ended") Ended,
    }

    /**
     * In `of`, a non-null failure wins over error: passing both gives the failure's label and a
     * null detail, so the exception's class name is dropped.
     */
    companion object {
        /**
         * Builds the metadata-only report for [event] from the bridge [state]
         * and an optional terminal error. A [GlassesFailure] travels as its
         * label; a [Throwable] that could not be mapped to one surfaces as the
         * generic `error` failure, with only the exception's `simpleName` in
         * `detail` — no exception message.
         */
        fun of(
            event: Event,
            state: GlassesState,
            failure: GlassesFailure? = null,
            error: Throwable? = null,
        ): VoiceGlassesReport = VoiceGlassesReport(
            event = event,
            registration = state.registration.name.lowerFirst(),
            camera = state.cameraAccess.name.lowerFirst(),
            device = device(state.device),
            display = state.device?.hasDisplay == true,
            simulated = state.simulated,
            failure = failure?.name?.lowerFirst() ?: error?.let { "error" },
            detail = if (failure == null) error?.javaClass?.simpleName else null,
        )

        /**
         * Order matters: a device that is both unlinked and folded reports `unlinked`, and only a
         * linked, unfolded device is `ready`.
         */
        private fun device(device: GlassesDevice?): String = when {
            device == null -> "none"
            !device.linked -> "unlinked"
            device.folded -> "folded"
            else -> "ready"
        }

        /**
         * Only the first character changes, so `NotRegistered` becomes `notRegistered`, and an
         * empty name stays empty.
         */
        private fun String.lowerFirst(): String =
            replaceFirstChar { it.lowercase() }
    }
}
