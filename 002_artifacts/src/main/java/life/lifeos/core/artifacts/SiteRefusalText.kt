package life.lifeos.core.artifacts

import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer

/** Localized text for a refused site action. */
object SiteRefusalText {
    /**
     * Refusals read the same as any other failed artifact notice.
     */
    fun of(
        error: ApiError,
        localizer: Localizer,
    ): String = ArtifactNoticeText.of(ArtifactNotice.Failed(error), localizer)
}
