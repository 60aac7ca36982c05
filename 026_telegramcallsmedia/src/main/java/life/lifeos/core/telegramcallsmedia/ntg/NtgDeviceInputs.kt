/*
 * Decides which audio device to show and which to connect, using only each device's JSON metadata
 * from ntgcalls. Every rule reads keys through field, which parses the metadata again on each
 * call. input prefers the saved device and falls back to systemDefault when that device is gone.
 * Entries whose id ends in ".monitor" are never offered and never connected. Windows aliases are
 * hidden from the list but can still be chosen as the default.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import life.lifeos.core.callmedia.CallDevice
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Чистые правила выбора устройства, без нативки.
 */
object NtgDeviceInputs {
    private const val PULSE_DEFAULT_SOURCE = "@DEFAULT_SOURCE@"
    private const val PULSE_DEFAULT_SINK = "@DEFAULT_SINK@"
    private const val ALSA_DEFAULT = "default"
    private const val ALSA_PREFIX = "hw:"
    private const val PULSE_MONITOR_SUFFIX = ".monitor"

    /** Стабильное имя устройства, по которому матчится выбор из настроек. */
    fun idOf(device: NtgDevice): String = device.field("uid") ?: device.field("id") ?: device.name

    /** То, что можно показать пользователю. */
    fun selectable(devices: List<NtgDevice>): List<NtgDevice> =
        devices.filterNot { it.isMonitor() || it.isWindowsAlias() }

    /**
     * Metadata устройства для подключения. [chosen] — сохранённое
     * пользователем устройство; если его не осталось в списке, идём системным
     * умолчанием, а не в тишину.
     */
    fun input(
        devices: List<NtgDevice>,
        chosen: CallDevice?,
        microphone: Boolean,
    ): String? {
        val candidates = devices.filterNot { it.isMonitor() }
        if (candidates.isEmpty()) return null
        if (chosen != null) {
            // Matching goes through idOf, so the saved id must equal the device's uid, or its id
            // when it has no uid. For example, "hw:1,0" matches only a device with that id and no
            // uid.
            val match = candidates.firstOrNull { idOf(it) == chosen.id }
            if (match != null) return match.metadata
        }
        return systemDefault(candidates, microphone)
    }

    /**
     * The device list is non-empty here, because input returns null first, so first() cannot
     * throw.
     */
    private fun systemDefault(
        devices: List<NtgDevice>,
        microphone: Boolean,
    ): String {
        val first = devices.first()
        // A uid on the first entry marks a Windows-style list. The entry whose uid is "default" is
        // used if there is one, and otherwise the first entry.
        if (first.field("uid") != null) {
            val withDefault = devices.firstOrNull { it.field("uid") == WINDOWS_DEFAULT } ?: first
            return withDefault.metadata
        }
        // On other backends an alias is built, not picked. An id starting with "hw:" gives the
        // ALSA alias "default". Anything else gives the Pulse source for a microphone or the Pulse
        // sink for a speaker.
        val aliasBackend = first.field("id")?.startsWith(ALSA_PREFIX) == true
        val alias =
            if (aliasBackend) {
                ALSA_DEFAULT
            } else if (microphone) {
                PULSE_DEFAULT_SOURCE
            } else {
                PULSE_DEFAULT_SINK
            }
        // For example, microphone=true with Pulse ids yields
        // {"is_microphone":true,"id":"@DEFAULT_SOURCE@"}.
        return """{"is_microphone":$microphone,"id":"$alias"}"""
    }

    private fun NtgDevice.isMonitor(): Boolean = field("id")?.endsWith(PULSE_MONITOR_SUFFIX) == true

    private fun NtgDevice.isWindowsAlias(): Boolean = field("uid") in WINDOWS_ALIASES

    private fun NtgDevice.field(key: String): String? =
        try {
            // Bad JSON, a top level that is not an object and a non-primitive value all throw
            // IllegalArgumentException. Each of these reads as a missing key.
            Json.parseToJsonElement(metadata).jsonObject[key]?.jsonPrimitive?.content
        } catch (failure: IllegalArgumentException) {
            null
        }

    private const val WINDOWS_DEFAULT = "default"
    private val WINDOWS_ALIASES = setOf(WINDOWS_DEFAULT, "communications")
}
