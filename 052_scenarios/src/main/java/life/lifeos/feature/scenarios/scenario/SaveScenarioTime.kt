/*
 * Passes the chosen clock time to the model's saveTime, suspending until done.
 */
package life.lifeos.feature.scenarios.scenario

import life.lifeos.feature.scenarios.rules.ClockTime

public suspend fun saveScenarioTime(model: ScenarioModel, time: ClockTime) {
    model.saveTime(time)
}
