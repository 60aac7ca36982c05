/*
 * Gives OpenEnumSerializer the raw-value mapping both ways; any raw value that matches no known
 * source becomes Unknown through of.
 */
package life.lifeos.core.contracts

object RoomInfoChannelSourceSerializer : OpenEnumSerializer<RoomInfoChannelSource>(
    "RoomInfoChannelSource",
    RoomInfoChannelSource.Companion::of,
    { it.raw },
)
