/*
 * JNA callback that receives a native log message by value, plus a user-data pointer.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Callback
import com.sun.jna.Pointer

fun interface NtgLogCallback : Callback {
    fun invoke(
        message: NtgLogMessage.ByValue,
        userData: Pointer?,
    )
}
