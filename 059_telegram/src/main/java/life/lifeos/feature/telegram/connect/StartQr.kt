/*
 * Private suspend extension on ConnectModel whose body calls startQr() on the model.
 */
package life.lifeos.feature.telegram.connect

private suspend fun ConnectModel.startQr() = startQr()
