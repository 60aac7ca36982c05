/*
 * Loads the bundled third-party notices resource and splits it into sections through NoticeLayout.
 */
package life.lifeos.core.notices

import java.io.IOException

object OpenSourceNotices {
    private const val PATH = "/life/lifeos/core/notices/THIRD_PARTY_NOTICES"

    fun text(): String {
        // A missing resource raises IOException; otherwise the stream is closed after its bytes
        // are decoded as UTF-8.
        val stream = OpenSourceNotices::class.java.getResourceAsStream(PATH)
            ?: throw IOException("notices_missing")
        return stream.use { it.readBytes().decodeToString() }
    }

    fun sections(): List<NoticeSection> = NoticeLayout.sections(text())
}
