package life.lifeos.core.callmedia

import life.lifeos.core.calls.CallAudioProfile
import life.lifeos.core.calls.CallAudioRoute

/**
 * Pure rules for call audio: which output is preferred, and how the
 * selection is exposed as the app-internal [CallAudioRoute].
 */
object AudioRoute {
    /**
     * Video calls rank the speaker above the earpiece; Bluetooth and headset still win when
     * present.
     */
    private val videoOrder = listOf(
        AudioOutput.Bluetooth,
        AudioOutput.Headset,
        AudioOutput.Speaker,
        AudioOutput.Earpiece,
    )

    /** Voice calls prefer the earpiece over the speaker. */
    private val voiceOrder = listOf(
        AudioOutput.Bluetooth,
        AudioOutput.Headset,
        AudioOutput.Earpiece,
        AudioOutput.Speaker,
    )

    /**
     * Speaker pinned on: the speaker wins whenever present, otherwise the usual
     * accessory-then-earpiece fallback applies.
     */
    private val loudOrder = listOf(
        AudioOutput.Speaker,
        AudioOutput.Bluetooth,
        AudioOutput.Headset,
        AudioOutput.Earpiece,
    )

    /**
     * Speaker pinned off uses the voice order even for video, so the earpiece beats the speaker.
     */
    private val quietOrder = voiceOrder

    /**
     * Best available output: the video or voice priority when no [speaker]
     * pin is set, speaker-first when speaker=true, quiet order when false.
     */
    fun choose(
        available: Collection<AudioOutput>,
        video: Boolean,
        speaker: Boolean? = null,
    ): AudioOutput? {
        val order = when (speaker) {
            true -> loudOrder
            false -> quietOrder
            null -> if (video) videoOrder else voiceOrder
        }
        // Null when [available] holds nothing from the order, e.g. empty or only Other.
        return order.firstOrNull { it in available }
    }

    /** Bluetooth, headset, speaker and earpiece are addressable from the app. */
    fun published(output: AudioOutput?): CallAudioRoute? = when (output) {
        AudioOutput.Bluetooth -> CallAudioRoute.Bluetooth
        AudioOutput.Headset -> CallAudioRoute.Headset
        AudioOutput.Speaker -> CallAudioRoute.Speaker
        AudioOutput.Earpiece -> CallAudioRoute.Earpiece
        // Other never becomes a route, so it is never offered or selectable from the app.
        AudioOutput.Other, null -> null
    }

    /** The addressable output behind an app-internal [CallAudioRoute]. */
    fun output(route: CallAudioRoute): AudioOutput = when (route) {
        CallAudioRoute.Bluetooth -> AudioOutput.Bluetooth
        CallAudioRoute.Headset -> AudioOutput.Headset
        CallAudioRoute.Speaker -> AudioOutput.Speaker
        CallAudioRoute.Earpiece -> AudioOutput.Earpiece
    }

    /**
     * The whole selector row: an entry per a [CallAudioRoute] whose output
     * [outputs] contains.
     */
    fun available(outputs: Collection<AudioOutput>): List<CallAudioRoute> =
        CallAudioRoute.entries.filter { output(it) in outputs }

    /** Proximity should be held exactly while audio sits on the built-in earpiece. */
    fun holdsProximity(output: AudioOutput?, profile: CallAudioProfile): Boolean =
        profile.nearEar && output == AudioOutput.Earpiece
}
