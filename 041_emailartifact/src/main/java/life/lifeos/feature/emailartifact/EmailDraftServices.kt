package life.lifeos.feature.emailartifact

import kotlinx.coroutines.CoroutineScope

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * The services the `email-draft` artifact type needs.
 */
interface EmailDraftServices {

    val api: ApiClient

    /**
     * In AppEmailDraftServices this is a child of the app logger, named "email-draft".
     */
    val logger: Logger

    /** The scope sends run on; its children are cancelled before sign-out. */
    val sends: CoroutineScope

    val toasts: ToastCenter

    val localizer: Localizer
}
