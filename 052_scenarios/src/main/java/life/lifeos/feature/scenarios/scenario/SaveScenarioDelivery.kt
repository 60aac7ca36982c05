/*
 * Hands the chosen schedule delivery to the model's saveDelivery, suspending until done.
 */
package life.lifeos.feature.scenarios.scenario

import life.lifeos.core.contracts.ScheduleDelivery

public suspend fun saveScenarioDelivery(model: ScenarioModel, delivery: ScheduleDelivery) {
    model.saveDelivery(delivery)
}
