/*
 * Holds a scenario moment together with its schedule wording as one value.
 */
package life.lifeos.feature.scenarios

import life.lifeos.feature.scenarios.rules.ScenarioMoment
import life.lifeos.feature.scenarios.rules.ScheduleWording

class ScenarioWords(val moment: ScenarioMoment, val wording: ScheduleWording)
