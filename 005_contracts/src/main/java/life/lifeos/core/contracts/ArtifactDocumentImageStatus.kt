package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open image-status value (namely, "ready", "failed"). */
@Serializable(with = ArtifactDocumentImageStatusSerializer::class)
sealed interface ArtifactDocumentImageStatus {
    val raw: String
    data object Ready : ArtifactDocumentImageStatus {
        override val raw = "ready"
    }
    data object Failed : ArtifactDocumentImageStatus {
        override val raw = "failed"
    }
    /** Any raw status that is not one of the known values. */
    data class Unknown(override val raw: String) : ArtifactDocumentImageStatus

    companion object {
        /**
         * of() searches only this list, so a new known status must be added here or it parses as
         * Unknown.
         */
        val known: List<ArtifactDocumentImageStatus> = listOf(Ready, Failed)
        /**
         * Match is exact and case-sensitive: "Ready" becomes Unknown("Ready").
         */
        fun of(raw: String): ArtifactDocumentImageStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
