/*
 * The root of the relayed bot updates. All reading and writing goes through
 * CompanyTelegramRelayEventSerializer, and modelled kinds such as CompanyTelegramRelayEventEdited
 * implement it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One update the company Telegram bot relays, told apart by its "kind". [Unknown] keeps the raw
 * JSON of a kind this version does not model.
 */
@Serializable(with = CompanyTelegramRelayEventSerializer::class)
sealed interface CompanyTelegramRelayEvent {
    data class Unknown(val raw: JsonElement) : CompanyTelegramRelayEvent
}
