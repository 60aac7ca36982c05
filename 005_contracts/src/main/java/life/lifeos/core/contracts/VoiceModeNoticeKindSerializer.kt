package life.lifeos.core.contracts

/**
 * wrap and unwrap should round-trip: of(kind.raw) yields kind.
 */
object VoiceModeNoticeKindSerializer : OpenEnumSerializer<VoiceModeNoticeKind>(
    serialName = "VoiceModeNoticeKind",
    wrap = VoiceModeNoticeKind.Companion::of,
    unwrap = VoiceModeNoticeKind::raw,
)
