package life.lifeos.desktop.notify

import java.security.SecureRandom
import java.util.Base64

/**
 * Identity of the app's toasts: the AUMID they are shown under, their links, and the
 * source of tokens.
 */
class ToastIdentity(
    val aumid: String,
    val links: NoticeLinks,
    val token: () -> String = Companion::randomToken,
) {
    private companion object {
        val random = SecureRandom()

        /** 16 random bytes, URL-safe Base64 without padding. */
        fun randomToken(): String {
            // 16 bytes encode to 22 URL-safe Base64 characters, which fits the script identity
            // pattern.
            val bytes = ByteArray(16)
            random.nextBytes(bytes)
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        }
    }
}
