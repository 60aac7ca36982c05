package life.lifeos.feature.telegram.connect

/**
 * Leaving the code step also delegates to the model's back() step.
 */
internal suspend fun ConnectModel.codeStepBack() = back()
