/*
 * Serializable result holding mutation statuses, query statuses and nested property maps, all
 * keyed by string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * refreshAfter defaults to null, so decoded JSON may omit it.
 */
@Serializable data class UiLiveResult(
    val mutations: Map<String, UiLiveStatus>,
    val props: Map<String, Map<String, JsonElement>>,
    val queries: Map<String, UiLiveStatus>,
    val refreshAfter: Double? = null,
)
