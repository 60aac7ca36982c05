/*
 * Shows the screen for a connector route, choosing between two layouts by service id. Gmail gets a
 * mailbox page backed by a GmailPageModel that wraps a ConnectorModel. Every other service gets
 * the generic connector page backed by a ConnectorModel directly. Both layouts sit inside the same
 * window: a header with the service name and a subtitle, above a scrolling body. Models come from
 * rememberRouteModel under separate role strings for the two paths.
 */
package life.lifeos.feature.connectorartifact

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.connectorartifact.gmail.GmailPage
import life.lifeos.feature.connectorartifact.gmail.GmailPageModel

/**
 * The [ConnectorRoute] content: Gmail gets its own mailbox window, every other service the
 * generic connector page inside a connector window.
 */
@Composable
fun ConnectorScreen(
    route: ConnectorRoute,
    services: ConnectorServices,
) {
    // The id match is exact and case-sensitive, and the early return means the generic model is
    // never requested for Gmail.
    if (route.serviceId == "gmail") {
        GmailScreen(route, services)
        return
    }
    val model =
        rememberRouteModel(route, role = "connector") {
            // No room id is passed, so the model is built only from the route's service id and the
            // shared services.
            ConnectorModel(serviceId = route.serviceId, roomId = null, services = services)
        }
    ConnectorWindow(
        serviceId = route.serviceId,
        subtitle = text(StringKeys.conversation_artifacts_connector_page_title),
    ) {
        // Only the generic page gets vertical padding here; the Gmail column below has none.
        Column(modifier = Modifier.formListColumn().padding(vertical = Spacing.step4)) {
            ConnectorPage(model = model, services = services, browser = rememberExternalBrowser())
        }
    }
}

@Composable
private fun GmailScreen(
    route: ConnectorRoute,
    services: ConnectorServices,
) {
    val model =
        rememberRouteModel(route, role = "connector-gmail") {
            // The inner ConnectorModel is reachable as model.connector, which GmailWindow reads
            // for the connection phase.
            GmailPageModel(
                connector = ConnectorModel(serviceId = route.serviceId, roomId = null, services = services),
                services = services,
            )
        }
    GmailWindow(model, services, rememberExternalBrowser())
}

/** Gmail mailbox window with its model, services and browser passed in explicitly. */
@Composable
fun GmailWindow(
    model: GmailPageModel,
    services: ConnectorServices,
    browser: ExternalBrowser,
) {
    val phase by model.connector.phase.collectAsStateWithLifecycle()
    val category = text(StringKeys.conversation_artifacts_connector_page_sub)
    // Connected is true only when the phase is Ready and its view state is Connected; any other
    // phase, including one that is not Ready, gives false.
    val connected =
        (phase as? ConnectorPhase.Ready)?.view?.state == ConnectorState.Connected
    // When connected, the subtitle fills the subtitleKey template with the category and the
    // connected label; otherwise it is just the category.
    val subtitle =
        if (connected) {
            text(
                ConnectorPresentation.subtitleKey,
                mapOf(
                    "category" to category,
                    "state" to text(StringKeys.conversation_artifacts_connector_page_connected),
                ),
            )
        } else {
            category
        }
    ConnectorWindow(serviceId = "gmail", subtitle = subtitle) {
        Column(modifier = Modifier.formListColumn()) {
            GmailPage(model = model, services = services, browser = browser)
        }
    }
}

@Composable
private fun ConnectorWindow(
    serviceId: String,
    subtitle: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The background follows LocalOnSurface, using the surface colour when it is true and the
    // canvas colour when it is false.
    val background = if (LocalOnSurface.current) Palette.surface else Palette.canvas
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(background)
                .testTag("connector-window"),
    ) {
        ScreenHeader(
            title = ConnectorMarks.name(LocalLocalizer.current, serviceId),
            subtitle = subtitle,
        )
        // The weight gives this column the height left under the header, so only the content
        // scrolls and the header stays fixed.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            content = content,
        )
    }
}
