/*
 * Gives OpenEnumSerializer the name "RoomMessageRole", RoomMessageRole.of for string-to-role
 * mapping, and raw for the reverse.
 */
package life.lifeos.core.contracts

internal object RoomMessageRoleSerializer :
    OpenEnumSerializer<RoomMessageRole>("RoomMessageRole", RoomMessageRole.Companion::of, { it.raw })
