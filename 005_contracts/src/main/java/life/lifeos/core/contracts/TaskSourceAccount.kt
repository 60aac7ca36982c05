/*
 * Serializable account record that ties a provider, a sign-in credential and a lifecycle state to
 * the account's instances and usage, with each property bound to an explicit serial key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskSourceAccount(
  @SerialName("credential")
  val credential: TaskSourceSignInMethod,
  @SerialName("displayName")
  val displayName: String,
  @SerialName("id")
  val id: String,
  @SerialName("instances")
  val instances: List<TaskSourceInstance>,
  @SerialName("provider")
  val provider: TaskSourceProvider,
  @SerialName("state")
  val state: TaskSourceAccountState,
  @SerialName("usage")
  val usage: TaskSourceAccountUsage,
)
