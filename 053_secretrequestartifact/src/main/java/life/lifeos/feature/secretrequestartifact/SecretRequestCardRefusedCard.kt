package life.lifeos.feature.secretrequestartifact

import kotlinx.coroutines.CoroutineScope

/** The refused card's retry: reloads the request's state through the model. */
internal fun reloadAction(model: SecretRequestModel): suspend CoroutineScope.() -> Unit = {
    model.load()
}
