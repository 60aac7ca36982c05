package life.lifeos.core.designsystem

/** Upload state of one staged attachment. */
public enum class AttachmentPlateState {
    /**
     * Declaration order fixes the ordinals, so reordering changes ordinal and compareTo results.
     */
    Ready,
    Uploading,
    Failed,
}
