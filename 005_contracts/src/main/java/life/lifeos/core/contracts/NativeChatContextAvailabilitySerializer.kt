/*
 * Connects availability to the shared open-enum serializer, which decodes through of and encodes
 * through raw.
 */
package life.lifeos.core.contracts

object NativeChatContextAvailabilitySerializer :
  OpenEnumSerializer<NativeChatContextAvailability>(
    "NativeChatContextAvailability",
    NativeChatContextAvailability::of,
    NativeChatContextAvailability::raw,
  )
