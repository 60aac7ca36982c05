package life.lifeos.core.contracts

/**
 * Encodes [FaceConsentDecisionStatus] as its raw string; decoding maps known wire values to
 * those cases and anything else to `Unknown(raw)`.
 */
public object FaceConsentDecisionStatusSerializer :
  OpenEnumSerializer<FaceConsentDecisionStatus>(
    "FaceConsentDecisionStatus",
    FaceConsentDecisionStatus.Companion::of,
    { it.raw },
  )
