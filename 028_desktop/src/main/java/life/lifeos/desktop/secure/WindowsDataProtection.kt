/*
 * Seals and opens bytes with Windows DPAPI through JNA's Crypt32Util, mixing in the entropy given
 * at construction.
 */
package life.lifeos.desktop.secure

import com.sun.jna.platform.win32.Crypt32Util
import com.sun.jna.platform.win32.WinCrypt.CRYPTPROTECT_UI_FORBIDDEN

internal class WindowsDataProtection(
    private val entropy: ByteArray,
) : DataProtection {
    // CRYPTPROTECT_UI_FORBIDDEN: no prompt.
    override fun protect(plain: ByteArray): ByteArray =
        Crypt32Util.cryptProtectData(plain, entropy, CRYPTPROTECT_UI_FORBIDDEN, "", null)

    /**
     * Unsealing needs the same entropy that protect used.
     */
    override fun unprotect(sealed: ByteArray): ByteArray =
        Crypt32Util.cryptUnprotectData(sealed, entropy, CRYPTPROTECT_UI_FORBIDDEN, null)
}
