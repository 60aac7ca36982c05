package life.lifeos.desktop.host

/** Registers a URL scheme with the platform. */
interface SchemeRegistration {
    /** Performs the registration, returning `null` on success or the reason it failed. */
    fun register(): String?
}
