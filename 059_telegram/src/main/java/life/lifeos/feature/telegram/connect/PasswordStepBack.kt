package life.lifeos.feature.telegram.connect

/**
 * Leaving the password step delegates to the model's back() step.
 */
internal suspend fun ConnectModel.passwordStepBack() = back()
