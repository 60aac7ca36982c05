/*
 * Wires the open-enum serializer to the of lookup for decoding and the raw property for encoding.
 */
package life.lifeos.core.contracts

public object MediaCapabilityVideoDefaultSourceSerializer :
  OpenEnumSerializer<MediaCapabilityVideoDefaultSource>(
    serialName = "MediaCapabilityVideoDefaultSource",
    decode = MediaCapabilityVideoDefaultSource::of,
    rawOf = MediaCapabilityVideoDefaultSource::raw,
  )
