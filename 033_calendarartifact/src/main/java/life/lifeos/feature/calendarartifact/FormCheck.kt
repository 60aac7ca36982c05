package life.lifeos.feature.calendarartifact

import life.lifeos.core.strings.StringKey

/**
 * The result of checking the event form: the accepted edit, or an error for each refused field.
 */
sealed interface FormCheck {
    data class Accepted(val edit: EventEdit) : FormCheck
    /**
     * Keyed by field, so each refused field carries exactly one error.
     */
    data class Refused(val errors: Map<EventField, StringKey>) : FormCheck
}
