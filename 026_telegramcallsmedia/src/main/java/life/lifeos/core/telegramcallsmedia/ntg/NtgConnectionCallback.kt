package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.Callback
import com.sun.jna.Pointer

/**
 * Called by the native library with connection updates for a chat.
 */
fun interface NtgConnectionCallback : Callback {
    /**
     * The native side passes the info struct by value, hence the ByValue type.
     */
    fun invoke(
        handle: Pointer?,
        chatId: Long,
        info: NtgConnectionInfo.ByValue,
        userData: Pointer?,
    )
}
