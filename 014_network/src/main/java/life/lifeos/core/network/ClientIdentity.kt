package life.lifeos.core.network

import life.lifeos.core.contracts.ServerFeature

/**
 * Who this client is, carried to the server as the `X-LifeOS-Client` request header
 * ([ClientIdentity.headerName]).
 */
data class ClientIdentity(
    /** Which platform the client runs on, e.g. `android`. */
    val platform: String,
    /** The human-readable version. For display. */
    val version: String,
    /** The build identifier; numeric on some platforms (see [buildNumber]). */
    val build: String,
    /** The device this runs on, carried separately so the platform keeps its meaning. */
    val device: ClientDevice? = null,
) {
    /** The wire value: `android/1.2+3`. */
    val headerValue: String get() = "$platform/$version+$build"

    /**
     * The headers this identity adds to a request: the client header always, and for the
     * android platform also the `X-LifeOS-Features` attestation of the Onboarding feature.
     */
    val headers: Map<String, String>
        get() = buildMap {
            // Version and build are not encoded here. Version "1.2" and build "3" give
            // `android/1.2+3`.
            put(ClientIdentity.headerName, headerValue)
            // The comparison is exact and case-sensitive, so an identity built with "Android" gets
            // no features header.
            if (platform == ClientIdentity.androidPlatform) {
                put(
                    "X-LifeOS-Features",
                    ServerFeature.Onboarding.raw,
                )
            }
        }

    /** The build as a number, when it is one. */
    val buildNumber: Int? get() = build.toIntOrNull()

    /**
     * The version for display — joined with the buildNumber only when the build is numeric.
     */
    val versionLabel: String get() {
        // Copied to a local because a property with a getter can't be smart-cast after the null
        // check. Build "3" gives "1.2 (3)", while a non-numeric build like "rc1" gives just "1.2".
        val buildNumber = this.buildNumber
        return if (buildNumber != null) "$version ($buildNumber)" else version
    }

    companion object {
        /** The request header. */
        const val headerName: String = "X-LifeOS-Client"

        const val androidPlatform: String = "android"

        /** An identity for the android platform. */
        fun android(version: String, build: String, device: ClientDevice? = null): ClientIdentity =
            ClientIdentity(androidPlatform, version, build, device)
    }
}
