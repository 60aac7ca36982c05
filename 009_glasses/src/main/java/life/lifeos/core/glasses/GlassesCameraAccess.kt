package life.lifeos.core.glasses

/**
 * Three-state camera permission outcome.
 */
enum class GlassesCameraAccess {
    /// Access state not known.
    Unknown,

    /// Permission granted.
    Granted,

    /// Permission denied.
    Denied,
}
