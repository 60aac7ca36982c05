/*
 * Native output struct pairing a pointer with a 64-bit Long length for microphone, speaker, camera
 * and screen, in the order given by FieldOrder.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder(
    "microphone", "microphoneLen",
    "speaker", "speakerLen",
    "camera", "cameraLen",
    "screen", "screenLen",
)
@StabilityInferred(parameters = 0)
internal class NtgMediaDevicesOut : Structure() {
    @JvmField var microphone: Pointer? = null
    /**
     * Each length belongs to the pointer just before it; Kotlin sees native writes only after
     * JNA's read() pulls them in.
     */
    @JvmField var microphoneLen: Long = 0
    @JvmField var speaker: Pointer? = null
    @JvmField var speakerLen: Long = 0
    @JvmField var camera: Pointer? = null
    @JvmField var cameraLen: Long = 0
    @JvmField var screen: Pointer? = null
    @JvmField var screenLen: Long = 0
}
