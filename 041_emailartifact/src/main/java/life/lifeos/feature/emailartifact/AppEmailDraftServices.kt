/*
 * Adapts the app-wide AppServices into the narrower EmailDraftServices that the email-draft
 * renderer and its template run use.
 */
package life.lifeos.feature.emailartifact

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/** An [EmailDraftServices] backed by the app's [AppServices]. */
internal class AppEmailDraftServices(private val services: AppServices) : EmailDraftServices {

    override val api: ApiClient = services.api
    /**
     * The logger and send scope are both named "email-draft", and every value except the localizer
     * is read once, at construction.
     */
    override val logger: Logger = services.logger.child("email-draft")
    override val sends: CoroutineScope = services.featureScope("email-draft")
    override val toasts: ToastCenter = services.toasts
    /**
     * This is a getter, so each read returns the current services.localizer.
     */
    override val localizer: Localizer get() = services.localizer
}
