package life.lifeos.feature.settings.blocked

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.featurekit.people.PersonBlocks
import life.lifeos.core.sync.MessengerApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Adattatore verso i [AppServices]: una frontiera più stretta per il modello.
 */
internal class AppBlockedPeopleServices(services: AppServices) : BlockedPeopleServices {
    /**
     * Each property is read once, when this adapter is built; later changes to what services
     * returns are not seen here.
     */
    override val messenger: MessengerApi = services.messenger
    override val blocks: PersonBlocks = services.personBlocks
    // Costruito qui, una volta, sulla mainScope.
    override val blocking: PersonBlockFlow =
        PersonBlockFlow(PersonBlockFlow.Ports(services), services.mainScope)
    override val reporter: SettingsReporter = SettingsReporter.of(services)
}
