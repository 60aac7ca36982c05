package life.lifeos.core.shell.navigation

/**
 * How the shared side panel renders.
 */
enum class ShellSidePanel {
    None,
    Standard,
    /**
     * side only gives Artifact to viewer-owned sides.
     */
    Artifact,
    Expanded,
}
