package life.lifeos.feature.conversation.composer

import life.lifeos.core.featurekit.composer.LocationPoint

/**
 * The steps of sharing a location from the composer.
 */
internal sealed interface LocationStep {
    data object Idle : LocationStep
    data object Explaining : LocationStep
    data object Locating : LocationStep

    /** A located point offered for sending. */
    data class Offered(val point: LocationPoint) : LocationStep

    data object Preparing : LocationStep

    /** Waiting for the upload of the draft [draftId]. */
    data class Armed(val draftId: String) : LocationStep
}
