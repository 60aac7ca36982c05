/*
 * Private suspend extension on ConnectModel whose body calls submitPhone() on the model.
 */
package life.lifeos.feature.telegram.connect

private suspend fun ConnectModel.submitPhone() = submitPhone()
