package life.lifeos.feature.settings.voicemode

/** Loads the settings, delegating to [VoiceModeSettingsModel.load]. */
suspend fun loadVoiceModeSettings(model: VoiceModeSettingsModel) = model.load()
