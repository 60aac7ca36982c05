package life.lifeos.core.contracts

import kotlinx.serialization.json.Json

/**
 * Shared, preconfigured `kotlinx.serialization` `Json`: unknown keys are
 * ignored on decode and default values are not encoded.
 */
val ContractJson: Json = Json {
    ignoreUnknownKeys = true
    // Fields at their default are omitted unless marked @EncodeDefault, as in ContactSummary.
    encodeDefaults = false
}

/**
 * Derived from [ContractJson] without further configuration changes.
 */
val StrictContractJson: Json = Json(ContractJson) {
}
