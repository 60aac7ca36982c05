package life.lifeos.feature.secretrequestartifact

import kotlinx.coroutines.CoroutineScope

/** The panel's revoke action: refuses the request through the model. */
internal fun revokeAction(model: SecretRequestModel): suspend CoroutineScope.() -> Unit = {
    model.revoke()
}
