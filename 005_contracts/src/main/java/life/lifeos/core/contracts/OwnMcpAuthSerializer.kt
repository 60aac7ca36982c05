/*
 * Hands OwnMcpAuth's raw value and its of lookup to OpenEnumSerializer, so unrecognised strings
 * become Unknown.
 */
package life.lifeos.core.contracts

object OwnMcpAuthSerializer : OpenEnumSerializer<OwnMcpAuth>(
  serialName = "OwnMcpAuth",
  decode = OwnMcpAuth::of,
  rawOf = { it.raw },
)
