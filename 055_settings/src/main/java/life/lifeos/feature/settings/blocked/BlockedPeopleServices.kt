/*
 * Declares the outside dependencies the blocked-people model needs: the messenger API, known block
 * states, the unblock confirmation flow and a failure reporter.
 */
package life.lifeos.feature.settings.blocked

import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.sync.MessengerApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * L'esterno che serve al modello.
 */
interface BlockedPeopleServices {
    val messenger: MessengerApi
    /**
     * The model feeds each loaded list into it first, so people already seen as unblocked
     * disappear from view.
     */
    val blocks: PersonBlocks
    val blocking: PersonBlockFlow
    val reporter: SettingsReporter
}
