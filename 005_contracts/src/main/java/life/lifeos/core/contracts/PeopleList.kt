/*
 * Wraps person summaries in a JSON object under the key "people" via kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PeopleList(@SerialName("people") val people: List<PersonSummary>)
