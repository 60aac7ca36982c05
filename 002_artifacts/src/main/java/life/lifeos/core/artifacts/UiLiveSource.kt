package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiLiveQueryTool

/** A [UiLiveQueryTool] collapsed to its data source. [Other] stands for an unknown tool. */
enum class UiLiveSource {
    Weather, Currency, Tasks, Calendar, Mail, Other;

    companion object {
        /**
         * The when has no else, so a new tool case stops compiling until it is mapped here.
         */
        fun of(tool: UiLiveQueryTool): UiLiveSource = when (tool) {
            UiLiveQueryTool.WeatherCurrent -> Weather
            UiLiveQueryTool.CurrencyRate -> Currency
            UiLiveQueryTool.TasksAssigned -> Tasks
            UiLiveQueryTool.CalendarUpcoming -> Calendar
            UiLiveQueryTool.MailInbox -> Mail
            is UiLiveQueryTool.Unknown -> Other
        }
    }
}
