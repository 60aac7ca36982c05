package life.lifeos.core.glasses

/**
 * Meta AI registration state.
 */
enum class GlassesRegistration {
    Unavailable,
    Available,
    Registering,
    Registered,
}
