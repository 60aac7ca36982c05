package life.lifeos.feature.calendarartifact

/**
 * The fields of an event edit that can be refused.
 */
enum class EventField {
    /** The title. */
    Title,

    /** A date segment. */
    Date,

    /** A time-of-day segment. */
    Time,

    /** The duration segment. */
    Duration,
}
