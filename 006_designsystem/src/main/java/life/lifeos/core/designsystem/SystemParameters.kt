package life.lifeos.core.designsystem

import com.sun.jna.ptr.IntByReference
import com.sun.jna.win32.StdCallLibrary

/** JNA binding for the Win32 `SystemParametersInfo` call. */
internal interface SystemParameters : StdCallLibrary {
    /**
     * Returns false on failure; the result is written into value.
     */
    fun SystemParametersInfo(action: Int, param: Int, value: IntByReference, update: Int): Boolean
}
