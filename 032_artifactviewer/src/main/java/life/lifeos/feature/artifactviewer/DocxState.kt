package life.lifeos.feature.artifactviewer

import life.lifeos.core.webisland.OfflineBundle

/** The DOCX lane's load lifecycle: converting, then exactly one verdict. */
internal sealed interface DocxState {
    /**
     * The state until conversion settles into Ready or Failed.
     */
    data object Converting : DocxState

    data class Ready(
        val bundle: OfflineBundle,
    ) : DocxState

    /** Conversion failed (or no converter exists in this process) — external app. */
    data object Failed : DocxState
}
