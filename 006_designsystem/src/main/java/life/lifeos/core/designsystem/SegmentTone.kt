package life.lifeos.core.designsystem

/** The state a segment is tinted for. */
enum class SegmentTone {
    /**
     * Declaration order fixes each tone's ordinal.
     */
    Done,

    Active,

    Waiting,
}
