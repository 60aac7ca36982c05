/*
 * Forwards a scenario deletion to the model's remove call, suspending until it returns.
 */
package life.lifeos.feature.scenarios.scenario

public suspend fun deleteScenario(model: ScenarioModel) {
    model.remove()
}
