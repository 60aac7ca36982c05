/*
 * Hooks the phase into the shared open-enum serializer, converting through of and raw.
 */
package life.lifeos.core.contracts

internal object CurrentCallPhaseSerializer : OpenEnumSerializer<CurrentCallPhase>(
  serialName = "CurrentCallPhase",
  decode = CurrentCallPhase::of,
  rawOf = { it.raw },
)
