/*
 * Cancelling the login delegates to the model's back() step.
 */
package life.lifeos.feature.telegram.connect

internal suspend fun ConnectModel.cancelLogin() = back()
