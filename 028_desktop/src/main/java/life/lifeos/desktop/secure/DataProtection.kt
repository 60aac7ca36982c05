package life.lifeos.desktop.secure

/**
 * Seals and unseals bytes for the current principal. The seam over the Windows DPAPI calls, so the
 * rest of the module never touches a native buffer directly.
 */
interface DataProtection {
    /** Seals [plain]; [unprotect] recovers it. */
    fun protect(plain: ByteArray): ByteArray

    /** Recovers bytes sealed by [protect]. */
    fun unprotect(sealed: ByteArray): ByteArray
}
