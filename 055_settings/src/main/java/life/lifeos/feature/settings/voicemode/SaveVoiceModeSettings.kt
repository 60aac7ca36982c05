package life.lifeos.feature.settings.voicemode

/** Saves the settings, delegating to [VoiceModeSettingsModel.save]. */
suspend fun saveVoiceModeSettings(model: VoiceModeSettingsModel) = model.save()
