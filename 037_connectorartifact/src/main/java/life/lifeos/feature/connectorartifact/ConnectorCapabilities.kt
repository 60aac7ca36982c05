package life.lifeos.feature.connectorartifact

import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.strings.Localizer

/// Capability lines for a connector: its description and, when known,
/// the title of its granted scope set.
object ConnectorCapabilities {
    fun of(localizer: Localizer, serviceId: String, view: ConnectorView?): List<String> {
        val about = ConnectorMarks.about(localizer, serviceId)
        // A title appears only when a view is given and a scope set resolves for it.
        val title = view?.let(ConnectorAccess::scopeSet)?.let(ConnectorAccess::scopeTitle)
        // Missing entries are dropped, so the list holds zero to two lines, description first.
        return listOfNotNull(about, title?.let { localizer.text(it) })
    }
}
