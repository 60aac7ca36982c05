package life.lifeos.core.designsystem

/** How much a status line wants to be read. */
public enum class StatusLineTone {
    /**
     * These run from least to most wanting to be read.
     */
    Muted,

    Hint,

    Info,

    Error,
}
