package life.lifeos.core.contracts

/** Serializes a [VoiceModeStage] as its raw string (open contract). */
object VoiceModeStageSerializer :
  OpenEnumSerializer<VoiceModeStage>("VoiceModeStage", VoiceModeStage::of, { it.raw })
