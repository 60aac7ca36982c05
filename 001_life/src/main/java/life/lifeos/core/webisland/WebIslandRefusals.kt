/*
 * Reports refused dialogs and downloads. Each call writes one warning with a short category label,
 * then pushes a fixed notice through `notify`. Nothing is kept between calls.
 */
package life.lifeos.core.webisland

import life.lifeos.core.observability.Logger

/**
 * Where the island's refusal handlers report what they refused: each refusal is logged by its
 * kind only, never the page's text, and raised as a [WebIslandNotice] for the panel.
 */
class WebIslandRefusals(
    private val logger: Logger,
    private val notify: (WebIslandNotice) -> Unit,
) {
    /** A JavaScript dialog of [kind] was refused. */
    fun dialog(kind: WebDialogKind) {
        logger.warning("web_island_dialog_refused", mapOf("kind" to kind.rawValue))
        notify(WebIslandNotice.DialogUnavailable)
    }

    /** A download was refused; only its MIME type, if any, is logged. */
    fun download(mimeType: String? = null) {
        // A missing MIME type is logged as an empty string, and a longer one is cut to its first
        // 64 characters.
        logger.warning("web_island_download_refused", mapOf("mime" to (mimeType ?: "").take(MAX_MIME)))
        notify(WebIslandNotice.DownloadUnavailable)
    }

    private companion object {
        /** Longest MIME type echoed into logs. */
        const val MAX_MIME = 64
    }
}
