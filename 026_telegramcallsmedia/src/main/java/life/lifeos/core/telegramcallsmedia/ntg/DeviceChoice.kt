/*
 * Matches the user's chosen microphone and speaker against the devices the library currently
 * lists, turns changes in those choices into the stream mode that must be re-sourced, and reports
 * back whether the library opened each device. The library is fetched through the supplier on
 * every input call, so the listing is never cached here.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.DesktopCallDevices

/** The chosen device preferences, matched against the devices the library lists. */
internal class DeviceChoice(
    private val devices: DesktopCallDevices,
    private val library: () -> NtgLibrary,
) : NtgAudioChoice {
    /**
     * Each call reads the current choice and a fresh device listing, then matches only the side
     * the mode needs; the microphone flag tells the matcher which side it handles.
     */
    override fun input(mode: NtgStreamMode): String? {
        val chosen = devices.current()
        val listed = library().devices()
        return when (mode) {
            NtgStreamMode.Capture ->
                NtgDeviceInputs.input(listed.microphones, chosen.microphone, microphone = true)
            NtgStreamMode.Playback ->
                NtgDeviceInputs.input(listed.speakers, chosen.speaker, microphone = false)
        }
    }

    /** Emits each mode whose preferred device changes. */
    override fun changes(): Flow<NtgStreamMode> = flow {
        // Starting from the current value means the first collected value, if unchanged, emits
        // nothing; one update that changes both devices emits Capture and then Playback.
        var last = devices.chosen.value
        devices.chosen.collect { now ->
            if (now.microphone != last.microphone) emit(NtgStreamMode.Capture)
            if (now.speaker != last.speaker) emit(NtgStreamMode.Playback)
            // Comparison is always against the last value seen, not the value at subscription.
            last = now
        }
    }

    /** Reports whether the library actually opened the device for `mode`. */
    override fun applied(mode: NtgStreamMode, live: Boolean) {
        devices.applied(
            when (mode) {
                NtgStreamMode.Capture -> CallDeviceKind.Microphone
                NtgStreamMode.Playback -> CallDeviceKind.Speaker
            },
            live,
        )
    }
}
