package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/** Which artifact menu actions can be offered. */
public class ArtifactMenuPolicy(
    /** Whether an artifact has a native card. */
    public val hasNativeCard: (RoomArtifact) -> Boolean = { false },
    /** Whether sharing is available. */
    public val canShare: Boolean = true,
    /** Whether a system gallery is available. */
    public val hasGallery: Boolean = true,
) {
    // The constructor defaults allow sharing and a gallery, and never report a native card.
    // platform() reads sharing and gallery from ArtifactSystemTraits instead.
    public companion object {
        /** A policy with the platform's own share and gallery traits. */
        public fun platform(hasNativeCard: (RoomArtifact) -> Boolean): ArtifactMenuPolicy = ArtifactMenuPolicy(
            hasNativeCard = hasNativeCard,
            canShare = ArtifactSystemTraits.canShare,
            hasGallery = ArtifactSystemTraits.hasGallery,
        )
    }
}
