/*
 * JNA mirror of a native struct, passed by value through ByValue. FieldOrder fixes the layout. The
 * Long length fields assume an 8-byte size_t, which NtgLibraries.load checks.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("g", "p", "pLen", "random", "randomLen")
open class NtgDhConfig : Structure() {
    @JvmField var g: Int = 0

    @JvmField var p: Pointer? = null

    @JvmField var pLen: Long = 0

    @JvmField var random: Pointer? = null

    @JvmField var randomLen: Long = 0

    class ByValue : NtgDhConfig(), Structure.ByValue
}
