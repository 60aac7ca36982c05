/*
 * Gives OpenEnumSerializer each type's raw string and Companion.of, which turns unrecognised
 * strings into Unknown.
 */
package life.lifeos.core.contracts

public object TelegramWireEntityTypeSerializer : OpenEnumSerializer<TelegramWireEntityType>(
    "TelegramWireEntityType",
    TelegramWireEntityType.Companion::of,
    { it.raw },
)
