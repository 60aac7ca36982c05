package life.lifeos.feature.telegram.connect

/**
 * Cancelling the login only calls the model's back(); nothing else is done here.
 */
private suspend fun ConnectModel.cancelLogin() = back()
