package life.lifeos.feature.telegram.connect

/**
 * Makes the same single back() call as cancelLogin, so both leave through one path.
 */
private suspend fun ConnectModel.codeStepBack() = back()
