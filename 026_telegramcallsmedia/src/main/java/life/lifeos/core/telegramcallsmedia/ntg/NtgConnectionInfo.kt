/*
 * Holds a connection's state and kind in native struct layout.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Structure
import kotlin.jvm.JvmField

@Structure.FieldOrder("state", "kind")
open class NtgConnectionInfo : Structure() {
    @JvmField
    var state = 0

    @JvmField
    var kind = 0

    /**
     * Lets callbacks receive the struct by value.
     */
    class ByValue :
        NtgConnectionInfo(),
        Structure.ByValue
}
