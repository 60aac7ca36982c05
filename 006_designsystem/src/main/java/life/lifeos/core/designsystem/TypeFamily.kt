package life.lifeos.core.designsystem

/** A font face family. */
enum class TypeFamily {
    /**
     * Declaration order sets each constant's ordinal, so reordering changes ordinals.
     */
    Base,

    Code,

    Display,
}
