/*
 * Renders a centered card in the conversation for a lead that came in through a site. It shows an
 * inbox tile beside a heading, then labelled lead fields, a plain fallback text, or nothing.
 * SiteLeadRow picks the body from the SiteLeadContent case, and LeadHeading adds the received time
 * only for a Lead. LeadFields turns each present value into a LeadLine and hands it to LeadField,
 * which draws the label above the value. The value becomes a tappable link when the line carries
 * an open action, which calls the function from rememberSystemLinks.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import life.lifeos.core.artifacts.rememberSystemLinks
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.RecordSignTile
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

@Composable
internal fun SiteLeadRow(content: SiteLeadContent) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.step1)
            .semantics { liveRegion = LiveRegionMode.Polite }
            .testTag("message-site-lead"),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .testTag("site-lead-card")
                .widthIn(max = Metrics.bubbleMaxWidthWide)
                .surface(SurfaceTone.Flat, CardShape)
                .padding(start = Spacing.step3, top = Spacing.step3, end = Spacing.step4, bottom = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.Top,
        ) {
            RecordSignTile(IconName.INBOX)
            Column(
                verticalArrangement = Arrangement.spacedBy(Spacing.step2),
                horizontalAlignment = Alignment.Start,
            ) {
                LeadHeading(content)

                // A Fallback whose text is null and a NotLead both leave the card with only the
                // tile and heading.
                when (content) {
                    is SiteLeadContent.Lead -> LeadFields(content)
                    is SiteLeadContent.Fallback -> content.text?.let { text ->
                        LifeOSText(text, TextStyle.BodyS, Modifier.testTag("site-lead-text"))
                    }
                    SiteLeadContent.NotLead -> Unit
                }
            }
        }
    }
}

@Composable
private fun LeadHeading(content: SiteLeadContent) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.section),
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(text(StringKeys.conversationSiteLeadTitle), TextStyle.LabelL)
        (content as? SiteLeadContent.Lead)?.receivedAt?.let { receivedAt ->
            LifeOSText(
                rememberTimeFormat().dayMonthClock(receivedAt),
                TextStyle.Label,
                Modifier.testTag("site-lead-received"),
                color = Palette.inkMuted,
            )
        }
    }
}

@Composable
private fun LeadFields(lead: SiteLeadContent.Lead) {
    val system = rememberSystemLinks()
    val useTelephonyDialer = rememberSiteLeadDialer()

    // Fields always appear in the order name, phone, product, comment, site, and a null field adds
    // no row at all.
    lead.name?.let {
        LeadField(LeadLine(StringKeys.conversationSiteLeadName, "site-lead-name", it))
    }

    lead.phone?.let { phone ->
        // The phone number is only tappable when a dialer is available.
        val dialNumber = if (useTelephonyDialer) phone.dialNumber else null
        val open = dialNumber?.let { number ->
            remember(system, number) {
                { system("tel:$number") }
            }
        }
        LeadField(LeadLine(StringKeys.conversationSiteLeadPhone, "site-lead-phone", phone.shown, open))
    }

    lead.product?.let {
        LeadField(LeadLine(StringKeys.conversationSiteLeadProduct, "site-lead-product", it))
    }
    lead.comment?.let {
        LeadField(LeadLine(StringKeys.conversationSiteLeadComment, "site-lead-comment", it))
    }

    lead.site?.let { site ->
        val open = site.link?.let { link ->
            remember(system, link) {
                { system(link.url) }
            }
        }
        LeadField(LeadLine(StringKeys.conversationSiteLeadSite, "site-lead-site", site.shown, open))
    }
}

@Composable
private fun LeadField(line: LeadLine) {
    Column(
        modifier = Modifier.testTag(line.tag),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(
            text(line.label),
            TextStyle.Label,
            color = Palette.inkMuted,
        )
        // Reading open into a local once means the null check and the clickable use the same
        // value.
        val open = line.open
        if (open == null) {
            LifeOSText(line.shown, TextStyle.BodyS)
        } else {
            LifeOSText(
                line.shown,
                TextStyle.BodyS,
                Modifier
                    .heightIn(min = Metrics.touchTarget)
                    .handCursor()
                    .clickable(role = Role.Button, onClick = open)
                    .wrapContentHeight()
                    .testTag("${line.tag}-link"),
                color = Palette.accent,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}
