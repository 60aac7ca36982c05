package life.lifeos.feature.scenarios.rules

/** The repeat preset of a [DailySchedule], carrying its cron day-of-week field. */
enum class RepeatPreset(private val weekdays: String) {
    EveryDay("*"),
    Weekdays("1-5"),
    Weekends("0,6"),
    ;

    /**
     * Minute comes before hour, e.g. 7:30 weekdays gives "30 7 * * 1-5".
     */
    fun cron(time: ClockTime): String = "${time.minute} ${time.hour} * * $weekdays"
}
