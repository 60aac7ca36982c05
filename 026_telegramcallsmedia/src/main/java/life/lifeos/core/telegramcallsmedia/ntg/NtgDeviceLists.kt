/*
 * Copies the native media-device lists into Kotlin NtgDevice objects, then releases the native
 * buffer with one mediaDevicesFree call.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Pointer

/** Обёртка над `get_media_devices`, которую освобождаем ровно одним вызовом. */
internal object NtgDeviceLists {
    fun read(native: NtgNative): NtgDevices {
        val devices = NtgMediaDevicesOut()
        check(native, native.getMediaDevices(devices.pointer), "get_media_devices")
        // Structure.read copies the native fields into the Java fields, so the pointers and
        // lengths are only valid after it.
        devices.read()
        try {
            return NtgDevices(
                microphones = devices.microphone.toList(devices.microphoneLen),
                speakers = devices.speaker.toList(devices.speakerLen),
            )
        } finally {
            // getString has already copied every string into Java, so freeing here leaves the
            // returned lists intact. The free also runs if conversion throws.
            native.mediaDevicesFree(devices.pointer)
        }
    }

    private fun Pointer?.toList(length: Long): List<NtgDevice> =
        (0 until length.toInt()).map { index ->
            val entry = this!!.share(index.toLong() * DEVICE_INFO_SIZE)
            val name = entry.getPointer(0).getString(0)
            val metadata = entry.getPointer(8).getString(0)
            NtgDevice(name, metadata)
        }

    // Размер одной записи: два указателя.
    private const val DEVICE_INFO_SIZE = 16
}
