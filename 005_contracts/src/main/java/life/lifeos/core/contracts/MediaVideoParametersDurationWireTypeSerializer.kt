/*
 * Binds this wire type to OpenEnumSerializer, giving it of to build a value from a raw string and
 * raw to read the string back.
 */
package life.lifeos.core.contracts

public object MediaVideoParametersDurationWireTypeSerializer : OpenEnumSerializer<MediaVideoParametersDurationWireType>(
    serialName = "MediaVideoParametersDurationWireType",
    decode = MediaVideoParametersDurationWireType.Companion::of,
    rawOf = MediaVideoParametersDurationWireType::raw,
)
