/*
 * Lays out auth parameters as a JNA structure: keyFingerprint, then the gAOrB pointer and
 * gAOrBLen, in that order.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Pointer
import com.sun.jna.Structure
import kotlin.jvm.JvmField

@Structure.FieldOrder("keyFingerprint", "gAOrB", "gAOrBLen")
class NtgAuthParams : Structure() {
    @JvmField
    var keyFingerprint = 0L

    @JvmField
    var gAOrB: Pointer? = null

    @JvmField
    var gAOrBLen = 0L
}
