package life.lifeos.core.contracts

/** [MediaFailureCode] codes on the wire by raw string; unknown codes survive ([MediaFailureCode.Unknown]). */
public object MediaFailureCodeSerializer :
    OpenEnumSerializer<MediaFailureCode>("MediaFailureCode", MediaFailureCode::of, { it.raw })
