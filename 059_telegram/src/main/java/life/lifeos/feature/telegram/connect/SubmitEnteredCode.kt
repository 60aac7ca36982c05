package life.lifeos.feature.telegram.connect

import androidx.compose.runtime.MutableState

/**
 * The MutableState is read once, when the call runs, and that snapshot string goes to submitCode.
 */
private suspend fun ConnectModel.submitEnteredCode(code: MutableState<String>) = submitCode(code.value)
