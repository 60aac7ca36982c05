/*
 * Shows the sites published in the user's rooms. SitesScreen collects the room list and the state
 * held in services.sites.rooms, starts a SitesReader load for the current room ids, and merges
 * both into SiteListings on each recomposition. SitesContent lays those listings out as a header
 * above a scrolling column with site rows, a loading notice, a partial-failure notice and an empty
 * state. SiteRows turns each listing into a row that opens its link only when the site is
 * published.
 */
package life.lifeos.feature.capabilities.sites

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.icons.imageVectorFor
import life.lifeos.core.designsystem.readableColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.strings.StringKeys

@Composable
public fun SitesScreen() {
    val services = LocalAppServices.current
    val rooms by services.rooms.rooms.collectAsStateWithLifecycle()
    val rows by services.sites.rooms.collectAsStateWithLifecycle()
    // The id list is the LaunchedEffect key, and lists compare by content, so the read restarts
    // only when room ids or their order change, not when other room fields do.
    val ids = rooms.map { it.id }
    // A key change cancels the running read before starting a new one for the current ids.
    LaunchedEffect(ids) { SitesReader(services.sites).read(rooms.map { it.id }) }
    SitesContent(listings = SiteListings.of(rooms, rows))
}

/** Renders an already computed set of site listings. */
@Composable
public fun SitesContent(listings: SiteListings) {
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(title = text(key = StringKeys.nativeCapabilitiesServiceSitesName))
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .readableColumn(maxWidth = LayoutMetrics.sectionColumnWidth)
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
            horizontalAlignment = Alignment.Start,
        ) {
            // The rows and the two notices are independent, so with three loaded sites, one
            // failure and loading unfinished, all three show together.
            if (listings.items.isNotEmpty()) SiteRows(listings.items)
            if (!listings.settled) {
                InlineStatus(
                    text = text(key = StringKeys.nativeCapabilitiesSitesLoading),
                    modifier = Modifier.testTag("sites-loading"),
                    tone = InlineStatusTone.Loading,
                )
            }
            // The failed count goes into the message as its count argument, so two failures give a
            // message built with count 2.
            if (listings.failed > 0) {
                InlineStatus(
                    text = text(key = StringKeys.nativeCapabilitiesSitesPartial, arguments = mapOf("count" to listings.failed)),
                    modifier = Modifier.testTag("sites-partial"),
                    tone = InlineStatusTone.Error,
                )
            }
            // The empty state needs all three conditions: after a failure with no items only the
            // partial notice shows, and while still loading only the loading notice shows.
            if (listings.items.isEmpty() && listings.settled && listings.failed == 0) {
                EmptyState(
                    icon = IconName.BROWSER,
                    title = text(key = StringKeys.nativeCapabilitiesSitesEmpty),
                    testId = "sites-empty",
                    message = text(key = StringKeys.nativeCapabilitiesSitesEmptyHint),
                )
            }
        }
    }
}

@Composable
private fun SiteRows(items: List<SiteListing>) {
    val uriHandler = LocalUriHandler.current
    SectionCard {
        items.forEach { item ->
            // Only published sites can be opened.
            val link = item.link.takeIf { item.site.status == PublishedSiteStatus.Published }
            ListRow(
                title = item.site.name,
                testId = "sites-row-${item.site.id}",
                onClick = link?.let { l -> remember(uriHandler, l) { { uriHandler.openUri(l.url) } } },
                sub = sub(item),
                leading = RowLeading.Custom {
                    Icon(
                        imageVector = imageVectorFor(IconName.BROWSER),
                        contentDescription = null,
                        tint = Palette.accent,
                        modifier = Modifier.size(20.dp),
                    )
                },
                trailing = if (item.site.status == PublishedSiteStatus.Published)
                    RowTrailing.Chevron else RowTrailing.Value(text(key = StringKeys.nativeArtifactsSiteWithdrawn)),
            )
        }
    }
}

/**
 * When a listing has no link the site name stands in for the domain, so an unlinked site shows its
 * name next to its room title.
 */
@Composable
private fun sub(item: SiteListing): String =
    text(
        key = StringKeys.nativeCapabilitiesSitesRowSub,
        arguments = mapOf("domain" to (item.link?.domain ?: item.site.name), "room" to item.roomTitle),
    )
