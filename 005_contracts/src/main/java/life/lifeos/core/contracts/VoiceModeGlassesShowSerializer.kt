/*
 * Passes of and each value's raw string to OpenEnumSerializer for VoiceModeGlassesShow.
 */
package life.lifeos.core.contracts

object VoiceModeGlassesShowSerializer : OpenEnumSerializer<VoiceModeGlassesShow>(
    "VoiceModeGlassesShow",
    VoiceModeGlassesShow.Companion::of,
    { it.raw },
)
