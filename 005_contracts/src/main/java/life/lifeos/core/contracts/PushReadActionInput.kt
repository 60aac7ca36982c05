/*
 * Serializable input holding only the credential string for a push read action.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class PushReadActionInput(val actionCredential: String)
