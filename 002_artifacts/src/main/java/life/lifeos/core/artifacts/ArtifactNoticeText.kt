package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureDetails
import life.lifeos.core.strings.failureText

/**
 * Renders an [ArtifactNotice] to localized display text.
 */
public object ArtifactNoticeText {
    /**
     * @param notice the [ArtifactNotice] to render.
     * @param localizer the active-locale [Localizer]; every [ArtifactNotice]
     *   branch is localized through it.
     * @return the localized text for [notice].
     */
    public fun of(
        notice: ArtifactNotice,
        localizer: Localizer,
    ): String =
        when (notice) {
            is ArtifactNotice.Done -> localizer.text(notice.key)
            is ArtifactNotice.Refused -> localizer.text(notice.key)
            // InFlight is a single instance matched by equality and carries no key of its own, so
            // its text always comes from the fixed in-flight key. Done and Refused each carry the
            // key they render.
            ArtifactNotice.InFlight -> localizer.text(StringKeys.nativeArtifactsInFlight)
            is ArtifactNotice.Failed ->
                when (val error = notice.error) {
                    is ApiError.Failure -> failureText(localizer, error.failure)
                    is ApiError.RefreshRefused -> failureText(localizer, error.failure)
                    is ApiError.Transport -> localizer.text(StringKeys.errorConnection)
                    else -> localizer.text(StringKeys.errorUnknown)
                }
        }

    /** Resolves a per-code failure message via the shared [failureText]. */
    private fun failureText(
        localizer: Localizer,
        apiFailure: ApiFailure,
    ): String = failureText(localizer, apiFailure.code, apiFailure.details.failureDetails())
}
