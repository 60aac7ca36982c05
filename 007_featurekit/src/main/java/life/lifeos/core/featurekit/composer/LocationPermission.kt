package life.lifeos.core.featurekit.composer

/** What location access is granted, or how to ask for it. */
enum class LocationPermission {
    /**
     * Precise and Approximate mean access is granted; Explain and Ask mean it is not.
     */
    Precise,

    Approximate,

    Explain,

    Ask,
}
