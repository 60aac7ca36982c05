package life.lifeos.core.contracts

/**
 * encode(parse(s)) equals s for any string, so unrecognised values survive re-encoding.
 */
object AppGlassesStateEventSerializer : OpenEnumSerializer<AppGlassesStateEvent>(
    "AppGlassesStateEvent",
    parse = AppGlassesStateEvent::of,
    encode = AppGlassesStateEvent::raw,
)
