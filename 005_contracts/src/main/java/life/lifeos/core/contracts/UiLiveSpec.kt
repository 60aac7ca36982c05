/*
 * Serializable spec listing mutations and queries; both lists are required when decoding, having
 * no defaults.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable data class UiLiveSpec(
    val mutations: List<UiLiveMutation>,
    val queries: List<UiLiveQuery>,
)
