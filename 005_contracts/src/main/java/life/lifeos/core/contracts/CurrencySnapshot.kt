package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Currency quotes captured at [capturedAt].
 *
 * [schemaVersion] defaults to 1 and is always written.
 */
@Serializable
data class CurrencySnapshot(
    val capturedAt: String,
    val quotes: List<CurrencyQuote>,
    @EncodeDefault val schemaVersion: Long = 1L,
)
