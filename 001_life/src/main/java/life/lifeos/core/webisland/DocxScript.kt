package life.lifeos.core.webisland

import java.io.IOException
import java.security.MessageDigest

// A third-party parser, so it is verified before it runs: the bytes are hashed and anything
// that doesn't match the pinned digest is refused.
internal object DocxScript {
    const val VERSION = "1.13.0"
    const val PATH = "/mammoth/mammoth.browser.min.js"
    const val SHA256 = "92914a3708cfdf1e62cb553d1856a7fedab21da83d8ee82845de2f897b368cab"

    // Read and verified once, on first use; the outcome, failure included, is cached.
    private val loaded: Result<String> by lazy { runCatching { verified(read()) } }

    /**
     * Rethrows the cached failure on every call, so a missing or altered script is never read
     * again.
     */
    fun text(): String = loaded.getOrThrow()

    internal fun verified(bytes: ByteArray?): String {
        if (bytes == null) throw OfflineHTMLException("script_unavailable")
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Two lowercase hex digits per byte, matching the form of SHA256. A negative byte still
        // formats as its unsigned value, e.g. "ff".
        val hex = digest.joinToString("") { "%02x".format(it) }
        if (hex != SHA256) throw OfflineHTMLException("script_mismatch")
        // Decoding happens only after the digest matches.
        return bytes.decodeToString()
    }

    private fun read(): ByteArray? = try {
        DocxScript::class.java.getResourceAsStream(PATH)?.use { it.readBytes() }
    } catch (_: IOException) {
        null
    }
}
