/*
 * Supplies schedule phrases to Compose screens. ScenarioTime arrives through a static composition
 * local, which must be provided above every reader. rememberScenarioWords combines it with the
 * current localizer to build one ScenarioMoment, shared with a ScheduleWording inside
 * ScenarioWords.
 */
package life.lifeos.feature.scenarios

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.feature.scenarios.rules.ScenarioMoment
import life.lifeos.feature.scenarios.rules.ScheduleWording

/**
 * Время экрана сценариев; без явного значения чтение падает.
 */
val LocalScenarioTime: ProvidableCompositionLocal<ScenarioTime> = staticCompositionLocalOf {
    // Throws IllegalStateException on the first read of LocalScenarioTime.current in a composition
    // that has no provider above it.
    error("LocalScenarioTime не задан: экран сценариев отдаёт время из ScenariosServices")
}

/**
 * Фразы расписания в текущем времени. Пересоздаются при смене
 * локализатора или контекста времени.
 */
@Composable
fun rememberScenarioWords(): ScenarioWords {
    val localizer = LocalLocalizer.current
    val time = LocalScenarioTime.current
    // Collecting the context makes each new TimeContext recompose this function. The value is used
    // only as a remember key, so a change rebuilds the words.
    val context = time.context.collectAsStateWithLifecycle().value
    return remember(localizer, context) {
        // Only the localizer and context are keys. A new ScenarioTime with the same context value
        // keeps the previously built words.
        val moment = ScenarioMoment(localizer, time.environment)
        ScenarioWords(
            moment = moment,
            wording = ScheduleWording(localizer, moment, time.environment),
        )
    }
}
