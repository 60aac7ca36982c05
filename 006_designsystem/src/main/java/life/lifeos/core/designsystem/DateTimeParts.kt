/*
 * Names which parts of a date-time a DateTimeRequest lets the user pick.
 */
package life.lifeos.core.designsystem

enum class DateTimeParts {
    DateAndTime,
    Date,
    Time,
}
