/*
 * Decodes a weather payload the way the card's loader does, then checks WeatherText's formatting.
 * It covers rounded degrees, daily ranges and weekday names, including how unreadable dates fall
 * back.
 */
package life.lifeos.feature.weatherartifact

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import life.lifeos.core.artifacts.StructuredPayload
import life.lifeos.core.contracts.WeatherSnapshot
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer

class WeatherRulesTest {
    private val localizer = Localizer(CatalogLocale.En)

    @Test
    fun aWeatherCardShowsTheCurrentTemperatureAndEachForecastDay() {
        // The payload as the card's loader decodes it for WeatherRenderer.
        val snapshot = assertIs<StructuredPayload.Outcome.Decoded<WeatherSnapshot>>(StructuredPayload.decode(
            WeatherSnapshot.serializer(),
            """{"capturedAt":"2030-04-09T08:00:00Z","place":"Berlin","localToday":"2030-04-09",
              "current":{"condition":"Cloudy","temperatureC":-0.5,"feelsLikeC":-4.4,"localTime":"10:00"},
              "forecast":[{"condition":"Rain","date":"2030-04-09","maxC":21.6,"minC":14.2,"weekday":"Tue"},
                          {"condition":"Sun","date":"2030-13-01","maxC":2.5,"minC":-2.5,"weekday":"Wed"}]}""".encodeToByteArray(),
            WeatherRenderer.maxSchemaVersion,
        )).payload
        // Halves round away from zero, both above and below it.
        assertEquals("-1°", WeatherText.degrees(snapshot.current.temperatureC))
        // -4.4 is not a half, so it rounds to the nearest whole number, -4.
        assertEquals("-4°", WeatherText.degrees(snapshot.current.feelsLikeC!!))
        // 21.6 and 14.2 give 22 and 14. The halves 2.5 and -2.5 go away from zero, to 3 and -3.
        assertEquals(listOf("22° / 14°", "3° / -3°"), snapshot.forecast.map(WeatherText::range))
        // A readable date names its weekday in the reader's language; an unreadable one keeps the
        // server's own word.
        assertEquals(listOf("Tuesday", "Wed"), snapshot.forecast.map { WeatherText.weekday(it, localizer) })
        // A day past the month's end is unreadable, like the forecast's month 13 that kept its own
        // weekday word.
        assertNull(WeatherText.weekdayKey("2030-02-30"))
        // A date without a day gives no key either.
        assertNull(WeatherText.weekdayKey("2030-04"))
    }
}
