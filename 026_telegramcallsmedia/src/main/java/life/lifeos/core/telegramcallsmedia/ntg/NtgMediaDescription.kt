/*
 * Native struct of four raw pointers, one per media kind; its ByValue subclass is what
 * setStreamSources takes, so JNA copies the whole struct into that call.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("microphone", "speaker", "camera", "screen")
@StabilityInferred(parameters = 0)
open class NtgMediaDescription : Structure() {
    @JvmField var microphone: Pointer? = null
    @JvmField var speaker: Pointer? = null
    @JvmField var camera: Pointer? = null
    @JvmField var screen: Pointer? = null

    class ByValue : NtgMediaDescription(), Structure.ByValue
}
