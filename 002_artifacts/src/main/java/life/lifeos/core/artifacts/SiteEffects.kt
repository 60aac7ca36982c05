package life.lifeos.core.artifacts

import life.lifeos.core.strings.StringKeys

/**
 * The consequence-owning half of the site browser: copying a built site's
 * address.
 */
class SiteEffects(
    val presenter: ArtifactPresenter,
    /** Places text on the clipboard. */
    private val clipboard: (String) -> Unit,
) {
    /** Copies [url] to the clipboard and reports success. */
    fun copy(url: String) {
        // Copies before reporting, so success is reported only if the clipboard call returns
        // without throwing.
        clipboard(url)
        presenter.report(ArtifactNotice.Done(StringKeys.conversationArtifactsCardLinkCopied))
    }
}
