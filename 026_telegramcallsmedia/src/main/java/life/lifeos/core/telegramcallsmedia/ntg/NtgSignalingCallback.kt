/*
 * JNA callback type that native code calls with a chat id and a data pointer plus its length.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal fun interface NtgSignalingCallback : Callback {
    fun invoke(handle: Pointer?, chatId: Long, data: Pointer?, length: Long, userData: Pointer?)
}
