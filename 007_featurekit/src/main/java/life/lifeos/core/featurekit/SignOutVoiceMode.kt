/*
 * Signs out of voice mode when it is present; when voiceMode is null, nothing happens.
 */
package life.lifeos.core.featurekit

class SignOutVoiceMode(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.voiceMode?.signOut()
    }
}
