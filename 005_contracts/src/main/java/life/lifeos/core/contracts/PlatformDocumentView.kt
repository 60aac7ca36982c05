/*
 * Holds a platform document as named sections, each mapping string keys to raw JSON values that
 * are left unparsed.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When decoding, modelProviders may be missing and becomes null; every other section is required.
 */
@Serializable
data class PlatformDocumentView(
    val chatPolicy: Map<String, JsonElement>,
    val hermes: Map<String, JsonElement>,
    val modelProviders: Map<String, JsonElement>? = null,
    val models: Map<String, JsonElement>,
    val prompt: Map<String, JsonElement>,
    val resources: Map<String, JsonElement>,
)
