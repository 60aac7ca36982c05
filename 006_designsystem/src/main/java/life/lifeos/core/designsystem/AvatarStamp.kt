/*
 * Draws an avatar face and can stack a presence dot and an agent status badge on top of it. The
 * first two AvatarStamp overloads wrap their flag or badge in AvatarIndicators and pass it to the
 * third, which sizes a Box, draws the face and then the dot and the badge in that order.
 * AvatarFace picks a renderer for each AvatarContent variant, and Group renders its inner face.
 * Topic and photo faces show a colored circle, initials or agent tile art whenever the remote
 * image is not shown. Labels scale the token's typography by the step's initialsSize divided by
 * the token size.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

/**
 * Avatar for [content] at [size], with an optional presence dot.
 */
@Composable
fun AvatarStamp(
    content: AvatarContent,
    modifier: Modifier = Modifier,
    size: AvatarSize = AvatarSize.Lg,
    online: Boolean = false,
) = AvatarStamp(content, modifier, size, AvatarIndicators(online = online))

/** Avatar with an optional agent status badge. */
@Composable
fun AvatarStamp(
    content: AvatarContent,
    modifier: Modifier = Modifier,
    size: AvatarSize = AvatarSize.Lg,
    badge: AgentBadgeStatus?,
) = AvatarStamp(content, modifier, size, AvatarIndicators(agent = badge))

/** Avatar with its [indicators]: presence dot and agent badge. */
@Composable
fun AvatarStamp(
    content: AvatarContent,
    modifier: Modifier = Modifier,
    size: AvatarSize = AvatarSize.Lg,
    indicators: AvatarIndicators,
) {
    val badge = indicators.agent
    // People and Group content gets the group badge geometry and all other content gets the avatar
    // geometry. The placement is computed only when a badge is present, so it is null exactly when
    // the badge is null.
    val canonicalFace = content is AvatarContent.People || content is AvatarContent.Group
    val badgePlacement = badge?.let {
        if (canonicalFace) BadgePlacement.group(size) else BadgePlacement.avatar(size)
    }
    Box(
        modifier = modifier.size(size.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val face = FaceSpec(size.dp, size.letters)
        // The empty clearAndSetSemantics block removes the face's semantics, including any
        // initials text, from the accessibility tree.
        AvatarFace(content, face, Modifier.clearAndSetSemantics { })
        // Later children of a Box draw above earlier ones, so the dot covers the face and the
        // badge, drawn after it, covers both.
        if (indicators.online) PresenceDot(size)
        if (badge != null && badgePlacement != null) {
            // One offset is used for both x and y, so the badge moves diagonally from the
            // top-start corner.
            val offset = badgePlacement.offset(size.dp)
            AgentStatusBadge(
                status = badge,
                modifier = Modifier.offset(offset, offset),
                size = badgePlacement.size,
            )
        }
    }
}

@Composable
fun AvatarFace(
    content: AvatarContent,
    face: FaceSpec,
    modifier: Modifier,
) {
    when (content) {
        is AvatarContent.Initials -> InitialsFace(content.title, AvatarTone.of(content.toneKey), face, modifier)
        // Lifeos, Saved, News, Replies and Folder are matched by equality, while the other
        // branches match by type.
        AvatarContent.Lifeos -> AgentTileFace(AgentTone.Lifeos, face.side, modifier)
        is AvatarContent.Agent -> AgentTileFace(AgentTone.of(content.id), face.side, modifier)
        AvatarContent.Saved -> SystemTileFace(SystemTile.Favorites, face.side, modifier)
        AvatarContent.News -> SystemTileFace(SystemTile.News, face.side, modifier)
        AvatarContent.Replies -> SystemTileFace(SystemTile.Replies, face.side, modifier)
        AvatarContent.Folder -> SystemTileFace(SystemTile.Folder, face.side, modifier)
        is AvatarContent.Photo -> PhotoFace(content, face, modifier)
        is AvatarContent.People ->
            life.lifeos.core.designsystem.AvatarGroup(content, face.side, modifier)
        is AvatarContent.Topic -> TopicFace(content, face, modifier)
        is AvatarContent.Group -> AvatarFace(content.face, face, modifier)
    }
}

@Composable
private fun TopicFace(
    topic: AvatarContent.Topic,
    face: FaceSpec,
    modifier: Modifier,
) {
    val image = topic.image
    // With no image the circle is drawn directly, and no remote load is attempted.
    if (image == null) {
        TopicCircle(topic, face, modifier)
    } else {
        // The topic image fills the face; the circle is its fallback.
        RemoteImage(
            source = image,
            modifier = modifier
                .size(face.side)
                .testTag("avatar-topic-emoji"),
            placeholder = { TopicCircle(topic, face, Modifier) },
        )
    }
}

@Composable
private fun TopicCircle(
    topic: AvatarContent.Topic,
    face: FaceSpec,
    modifier: Modifier,
) {
    // The topic color carries no alpha bits, so OR-ing with OPAQUE forces full alpha; for example
    // 0x3366CC becomes 0xFF3366CC. A null rgb gives the subtle background with the general mark in
    // secondary ink.
    val color = topic.rgb?.let { rgb -> Color(rgb or OPAQUE) } ?: Palette.bgSubtle
    // A colored topic shows one initial of its title, while an uncolored one always shows
    // TOPIC_GENERAL_MARK.
    val label = if (topic.rgb == null) TOPIC_GENERAL_MARK else AvatarTone.initials(topic.title, 1)
    val ink = if (topic.rgb == null) Palette.inkSecondary else Palette.textOnAccent
    Box(
        modifier = modifier
            .size(face.side)
            .background(color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Same label scaling as InitialsFace.
        FaceLabel(
            text = label,
            style = face.step.initials,
            color = ink,
            scale = face.step.initialsSize.value / face.step.initials.token.size,
        )
    }
}

@Composable
private fun PhotoFace(
    photo: AvatarContent.Photo,
    face: FaceSpec,
    modifier: Modifier,
) {
    // The fallback decides the frame: Initials keeps a clipped circle, while Agent and Lifeos
    // switch to a tile frame whose placeholder is that agent's art.
    val agent = when (photo.fallback) {
        AvatarFallback.Initials -> null
        AvatarFallback.Agent -> AgentTone.of(photo.toneKey)
        AvatarFallback.Lifeos -> AgentTone.Lifeos
    }
    // No agent tone: a circular photo over an initials face.
    if (agent == null) {
        RemoteImage(
            source = photo.source,
            modifier = modifier
                .size(face.side)
                .clip(CircleShape),
            placeholder = {
                InitialsFace(photo.title, AvatarTone.of(photo.toneKey), face, Modifier)
            },
        )
    } else {
        // Here the photo fills the agent-cornered tile instead of being clipped to a circle.
        TileFrame(face.side, TileCorner.Agent, modifier) {
            // The agent's tile art is shown when the photo is missing.
            RemoteImage(
                source = photo.source,
                modifier = Modifier.fillMaxSize(),
                placeholder = {
                    TileImage(
                        art = agent.art,
                        modifier = Modifier.testTag(agent.tileTag),
                    )
                },
            )
        }
    }
}

@Composable
private fun InitialsFace(
    name: String,
    tone: AvatarTone,
    face: FaceSpec,
    modifier: Modifier,
) {
    Box(
        modifier = modifier
            .size(face.side)
            .background(tone.background, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // With an initialsSize of 20 and a token size of 16, for example, the scale is 1.25, and
        // the size, line height and letter spacing all grow by that factor.
        FaceLabel(
            text = AvatarTone.initials(name, face.letters),
            style = face.step.initials,
            color = tone.foreground,
            scale = face.step.initialsSize.value / face.step.initials.token.size,
        )
    }
}

/**
 * One line of text in the token's style, with its size, line height and letter spacing
 * multiplied by [scale].
 */
@Composable
fun FaceLabel(
    text: String,
    style: TextStyle,
    color: Color,
    scale: Float = 1f,
) {
    val token = style.token
    val density = LocalDensity.current
    val base = token.composeStyle()
    // Token metrics are read as dp and converted with Density.toSp, which divides by the font
    // scale. The rendered label therefore keeps the same physical size whatever the user's font
    // scale, so it stays in proportion to the face.
    val scaled = base.copy(
        fontSize = with(density) { (token.size * scale).dp.toSp() },
        lineHeight = with(density) { (token.lineHeight * scale).dp.toSp() },
        letterSpacing = with(density) { (token.letterSpacing * scale).dp.toSp() },
    )
    // A single line keeps long initials from wrapping onto a second line inside the circle.
    Text(text = text, color = color, maxLines = 1, style = scaled)
}

/** Alpha bits that make a topic's RGB opaque. */
private const val OPAQUE = 0xFF000000.toInt()

/** Mark shown on a topic circle without a color. */
private const val TOPIC_GENERAL_MARK = "#"

/**
 * Color of the ring around the presence dot; when unspecified, [Palette.surface] is used.
 */
val LocalPresenceRing = compositionLocalOf<Color> { Color.Unspecified }

/**
 * The presence dot: a success-colored circle over a larger circle in the [LocalPresenceRing]
 * color, centered at [PRESENCE_CENTER_RATIO] of the face on both axes.
 */
@Composable
private fun PresenceDot(size: AvatarSize) {
    // The default Color.Unspecified falls back to the surface color, so the ring matches a plain
    // surface unless a caller provides a ring color.
    val ring = LocalPresenceRing.current.takeOrElse { Palette.surface }
    val fill = Palette.success
    // Sizes from Lg upward get the larger dot, which relies on AvatarSize's ordering.
    val dot = if (size >= AvatarSize.Lg) DetailMetrics.presenceDot else DetailMetrics.presenceDotSmall
    // For a 40dp face with a 10dp dot, the center sits at 35dp and the offset is 30dp, so the dot
    // spans 30dp to 40dp and touches the bottom-end edge.
    val base = size.dp * PRESENCE_CENTER_RATIO - dot / 2
    val ringModifier = Modifier
        .offset(base, base)
        .size(dot)
    // The draw lambda is kept until the colors change.
    val drawRing = remember(ring, fill) {
        { scope: DrawScope ->
            scope.drawCircle(
                color = ring,
                radius = scope.size.minDimension / 2 + scope.run { DetailMetrics.outline.toPx() },
            )
            // The fill is drawn second at the default radius, which is half the box, so it covers
            // the ring's center. The ring's extra outline width spills outside the dot's bounds
            // because drawBehind does not clip.
            scope.drawCircle(color = fill)
        }
    }
    // The test tag lets tests find the dot, which has no other semantics of its own.
    Box(ringModifier.drawBehind(drawRing).testTag("presence-dot"))
}

/** Where the dot's center sits on the face, as a fraction of its side. */
private const val PRESENCE_CENTER_RATIO = 0.875f
