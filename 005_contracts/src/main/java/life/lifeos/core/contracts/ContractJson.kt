package life.lifeos.core.contracts

import kotlinx.serialization.json.Json

/**
 * Shared, preconfigured `kotlinx.serialization` `Json`: unknown keys are
 * ignored on decode and default values are not encoded.
 */
val contractJson: Json = Json {
    ignoreUnknownKeys = true
    // Fields at their default are omitted unless marked @EncodeDefault, as in ContactSummary.
    encodeDefaults = false
}

/**
 * Derived from [contractJson] without further configuration changes.
 */
val strictContractJson: Json = Json(contractJson) {
}
