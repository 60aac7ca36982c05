/*
 * Carries an audio stream description to the native library as a JNA structure whose fields are
 * laid out in FieldOrder sequence.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Structure
import kotlin.jvm.JvmField

/**
 * Audio stream description in the native library's struct layout.
 */
@Structure.FieldOrder("mediaSource", "sampleRate", "channelCount", "input", "keepOpen")
class NtgAudioDescription : Structure() {
    @JvmField
    var mediaSource = 0

    @JvmField
    var sampleRate = 0

    @JvmField
    var channelCount: Byte = 0

    /**
     * JNA writes this String field as a native C string pointer.
     */
    @JvmField
    var input = ""

    @JvmField
    var keepOpen: Byte = 0
}
