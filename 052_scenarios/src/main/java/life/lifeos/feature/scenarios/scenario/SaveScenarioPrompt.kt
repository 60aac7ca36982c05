/*
 * Passes the prompt text unchanged to the model's savePrompt, suspending until done.
 */
package life.lifeos.feature.scenarios.scenario

public suspend fun saveScenarioPrompt(model: ScenarioModel, prompt: String) {
    model.savePrompt(prompt)
}
