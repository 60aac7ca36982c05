/*
 * Hands VoiceAppActionStatus to OpenEnumSerializer, building values with of and writing each
 * value's raw field.
 */
package life.lifeos.core.contracts

object VoiceAppActionStatusSerializer :
    OpenEnumSerializer<VoiceAppActionStatus>("VoiceAppActionStatus", VoiceAppActionStatus::of, { it.raw })
