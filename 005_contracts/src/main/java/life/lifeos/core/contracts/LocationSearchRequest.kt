/*
 * Request body for a location search: a required query text plus an optional language and nearby
 * coordinate.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only query must be present; language and near default to null when absent.
 */
@Serializable
public data class LocationSearchRequest(
    @SerialName("language")
    @Serializable(with = LocationLanguageSerializer::class)
    val language: LocationLanguage? = null,
    @SerialName("near")
    val near: LocationSearchRequestNear? = null,
    @SerialName("query")
    val query: String,
)
