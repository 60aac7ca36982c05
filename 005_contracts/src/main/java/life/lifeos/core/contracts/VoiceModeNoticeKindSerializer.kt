/*
 * Serializes VoiceModeNoticeKind as its raw string, decoding through VoiceModeNoticeKind.of.
 */
package life.lifeos.core.contracts

object VoiceModeNoticeKindSerializer : OpenEnumSerializer<VoiceModeNoticeKind>(
    serialName = "VoiceModeNoticeKind",
    decode = VoiceModeNoticeKind.Companion::of,
    rawOf = VoiceModeNoticeKind::raw,
)
