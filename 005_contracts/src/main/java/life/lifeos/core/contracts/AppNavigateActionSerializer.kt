/*
 * Hooks AppNavigateAction into OpenEnumSerializer, decoding through of and encoding via raw.
 */
package life.lifeos.core.contracts

object AppNavigateActionSerializer : OpenEnumSerializer<AppNavigateAction>(
    "AppNavigateAction",
    decode = AppNavigateAction::of,
    rawOf = AppNavigateAction::raw,
)
