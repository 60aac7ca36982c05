/*
 * Mirrors a native log record as a JNA structure whose field order fixes the memory layout; file
 * and message stay raw native pointers, not Java strings.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import androidx.compose.runtime.internal.StabilityInferred
import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("level", "source", "file", "line", "message")
@StabilityInferred(parameters = 0)
open class NtgLogMessage : Structure() {
    @JvmField var level: Int = 0
    @JvmField var source: Int = 0
    @JvmField var file: Pointer? = null
    @JvmField var line: Int = 0
    @JvmField var message: Pointer? = null

    /**
     * ByValue makes JNA pass or return the struct by value.
     */
    class ByValue : NtgLogMessage(), Structure.ByValue
}
