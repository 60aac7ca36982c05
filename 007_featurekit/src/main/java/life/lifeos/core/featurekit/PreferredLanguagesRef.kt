/*
 * Function object that returns the platform's preferred languages on each call.
 */
package life.lifeos.core.featurekit

class PreferredLanguagesRef(
    private val platform: AppPlatform,
) : () -> List<String> {
    override fun invoke(): List<String> =
        platform.preferredLanguages()
}
