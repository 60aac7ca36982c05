/*
 * Build constants that the desktop startup reads for app names, file paths, deep links and the
 * Windows toast identity.
 */
package life.lifeos.desktop

object DesktopBuildConfig {
    const val VARIANT: String = "prod"
    const val DISPLAY_NAME: String = "LifeOS"
    const val PACKAGE_NAME: String = "lifeos"
    const val APPLICATION_ID: String = "agent.lifeos.app"
    const val HOST: String = "app.example"
    /**
     * A deep-link argument is accepted only when it begins with this scheme followed by a colon.
     */
    const val URL_SCHEME: String = "lifeos-prod"
    const val VERSION_NAME: String = "1.6.0"
    const val BUILD_NUMBER: Int = 2
}
