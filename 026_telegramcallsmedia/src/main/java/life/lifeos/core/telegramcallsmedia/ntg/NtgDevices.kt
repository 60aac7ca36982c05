/*
 * Holds the microphone and speaker lists read from ntgcalls.
 */
package life.lifeos.core.telegramcallsmedia.ntg

class NtgDevices(
    val microphones: List<NtgDevice>,
    val speakers: List<NtgDevice>,
)
