/*
 * Builds the sessions settings screen. SessionsScreen gets a route-scoped SessionsModel, starts
 * its first load, collects its state and passes it with retry and ask callbacks to the stateless
 * SessionsPage. SessionsPage shows a placeholder until the sessions load, then splits them by
 * their current flag into two card groups, and only the other sessions can be tapped to request
 * revocation. While the model's state holds a revocation, a confirmation dialog is drawn on top.
 * Its confirm runs in the screen's coroutine scope, and its cancel calls the model directly.
 */
package life.lifeos.feature.settings.sessions

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AuthSessionSummary
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.SessionsApi
import life.lifeos.feature.settings.support.LoadPlaceholder
import life.lifeos.feature.settings.support.LoadableContent
import life.lifeos.feature.settings.support.SettingsListPage
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * The sessions page: loads the sessions into current / other groups and runs
 * revocation through the shared [SessionRevocationDialog].
 */
@Composable
public fun SessionsScreen(route: Route) {
    val services = LocalAppServices.current
    // Builds the API client and the reporter from the current app services, and is handed to
    // rememberRouteModel as its create function.
    val factory = { SessionsModel(SessionsApi(services.api), SettingsReporter.of(services)) }
    val model = rememberRouteModel(route, "sessions", create = factory)
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on model, so the load effect runs again only if a different model instance comes back.
    LaunchedEffect(model) { model.loadIfNeeded() }
    SessionsPage(
        state = state,
        actions =
            SessionsActions(
                retry = remember(scope, model) { { scope.launch { model.load() } } },
                ask = model::ask,
            ),
    )
    // Copied into a local val so the null check smart-casts it; the delegated state property
    // cannot be smart-cast.
    val revoking = state.revocation
    if (revoking != null) {
        SessionRevocationDialog(
            revocation = revoking,
            confirm =
                remember(scope, model) {
                    {
                        scope.launch { model.confirm() }
                        // Explicit Unit makes the lambda return Unit rather than the Job that
                        // launch returns.
                        Unit
                    }
                },
            cancel = model::cancel,
        )
    }
}

/** The sessions page content: a loading/error placeholder, or the current/other session groups. */
@Composable
public fun SessionsPage(
    state: SessionsModel.State,
    actions: SessionsActions,
) {
    val placeholder =
        LoadPlaceholder(
            loading = text(StringKeys.commonLoading),
            testId = "settings-sessions",
            retry = actions.retry,
        )
    SettingsListPage(title = text(StringKeys.authSessionsTitle)) {
        LoadableContent(
            state = state.sessions,
            placeholder = placeholder,
        ) { sessions ->
            val (current, other) = sessions.partition { it.current }
            Column(modifier = Modifier.testTag("settings-sessions-list")) {
                // Passing ask = null leaves the current session's rows without a click handler, so
                // the current session cannot be revoked from here.
                SessionGroup(title = text(StringKeys.authSessionsCurrent), sessions = current, ask = null)
                SessionGroup(title = text(StringKeys.authSessionsOthers), sessions = other, ask = actions.ask)
                if (other.isNotEmpty()) {
                    // Calls ask with null, which this page uses for the revoke-others request
                    // rather than for one session; the row is only drawn when at least one other
                    // session exists.
                    RevokeOthersRow(onClick = remember(actions) { { actions.ask(null) } })
                }
            }
        }
    }
}

/** One current/other card group; when [ask] is set, a session row asks for one-session revoke. */
@Composable
private fun SessionGroup(
    title: String,
    sessions: List<AuthSessionSummary>,
    ask: ((AuthSessionSummary) -> Unit)?,
) {
    // An empty group draws nothing, not even its title. For example, with only the current
    // session, neither the others card nor the revoke row appears.
    if (sessions.isEmpty()) return
    val fmt = rememberTimeFormat()
    CardGroup(title = title) {
        sessions.forEach { session ->
            val label = sessionLabel(session, fmt)
            // onClick is null when ask is null. Otherwise the click lambda is remembered per
            // (fire, session), so each row keeps a stable callback across recompositions.
            ListRow(
                title = label.title,
                sub = label.sub,
                leading = RowLeading.Icon(label.icon),
                testId = "settings-session-${session.id}",
                onClick = ask?.let { fire -> remember(fire, session) { { fire(session) } } },
            )
        }
    }
}

/** The "sign out all other devices" row. */
@Composable
private fun RevokeOthersRow(onClick: () -> Unit) {
    // The untitled CardGroup sets the danger row apart from the session groups above it.
    CardGroup {
        ListRow(
            title = text(StringKeys.authSessionsRevokeOthers),
            tone = RowTone.Danger,
            testId = "settings-sessions-revoke-others",
            onClick = onClick,
        )
    }
}
