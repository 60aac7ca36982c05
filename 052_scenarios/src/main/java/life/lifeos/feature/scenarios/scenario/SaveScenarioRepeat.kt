/*
 * Hands the selected repeat preset to the model's saveRepeat, suspending until done.
 */
package life.lifeos.feature.scenarios.scenario

import life.lifeos.feature.scenarios.rules.RepeatPreset

public suspend fun saveScenarioRepeat(model: ScenarioModel, preset: RepeatPreset) {
    model.saveRepeat(preset)
}
