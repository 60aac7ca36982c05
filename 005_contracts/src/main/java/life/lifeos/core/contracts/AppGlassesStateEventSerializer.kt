/*
 * Hooks AppGlassesStateEvent into OpenEnumSerializer, decoding through of and encoding via raw.
 */
package life.lifeos.core.contracts

object AppGlassesStateEventSerializer : OpenEnumSerializer<AppGlassesStateEvent>(
    "AppGlassesStateEvent",
    decode = AppGlassesStateEvent::of,
    rawOf = AppGlassesStateEvent::raw,
)
