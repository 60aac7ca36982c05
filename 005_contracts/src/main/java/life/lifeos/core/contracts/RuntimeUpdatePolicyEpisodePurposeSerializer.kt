/*
 * Plugs the purpose type into OpenEnumSerializer, which decodes strings through of and encodes
 * each value as its raw string.
 */
package life.lifeos.core.contracts

internal object RuntimeUpdatePolicyEpisodePurposeSerializer :
  OpenEnumSerializer<RuntimeUpdatePolicyEpisodePurpose>(
    serialName = "RuntimeUpdatePolicyEpisodePurpose",
    decode = RuntimeUpdatePolicyEpisodePurpose::of,
    rawOf = { it.raw },
  )
