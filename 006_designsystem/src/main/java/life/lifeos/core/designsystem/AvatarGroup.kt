package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

// =============================================================================
//
//  A group avatar draws its members as one mark: faces sit on fixed spots of a
//  grid, and each face is cut where a later face overlaps it.
//
// =============================================================================


/** Horizontal step between stacked faces, as a fraction of the face size. */
private const val STACK_STEP_RATIO = 0.64285713f

/** Faces a stack shows before the rest collapse into a `+N` tail. */
private const val STACK_FACES = 2

/** Initials a group face draws. */
private const val GROUP_FACE_LETTERS = 2

/** Faces a crowded group shows next to its `+N` face. */
private const val GROUP_FACES = 2

/** Members that fill a trio grid. */
private const val TRIO = 3

/** Corner radius of a tile's mask, as a fraction of its shorter side. */
private const val CUT_CORNER_RATIO = 0.3f

/**
 * Fixed layouts on a base grid: face size, gap and top-left spots, scaled to
 * the requested side.
 */
private val LargePair = GroupGrid(48, 30, 2,
  listOf(Offset(0f, 0f), Offset(18f, 18f)))
private val LargeTrio = GroupGrid(48, 25, 2,
  listOf(Offset(11.5f, 2.5f), Offset(0f, 22.5f), Offset(23f, 22.5f)))
private val SmallPair = GroupGrid(32, 20, 1, listOf(Offset(0f, 0f), Offset(12f, 12f)))
private val SmallTrio = GroupGrid(32, 17, 1, listOf(Offset(7.5f, 1f), Offset(0f, 15f), Offset(15f, 15f)))

@Composable
fun AvatarGroup(
  content: AvatarContent.People,
  side: Dp,
  modifier: Modifier,
) {
  val people = content.people
  val large = side >= Metrics.avatarLg
  val crowd = content.extraCount > 0 || people.size > TRIO
  // The pair grid is used only for an uncrowded group that is not exactly three, so one or two
  // people. A crowd uses the trio grid, with its first spot given to the +N face.
  val grid = if (!crowd && people.size != TRIO) {
    if (large) LargePair else SmallPair
  } else {
    if (large) LargeTrio else SmallTrio
  }
  // A crowd shows two faces plus the +N slot, so the slots never outnumber the grid's spots.
  val faces = people.take(if (crowd) GROUP_FACES else grid.spots.size)
  // Everyone not drawn is counted. For example, five people with extraCount 2 show two faces and
  // +5.
  val more = content.extraCount + people.size - faces.size
  // A large pair drawn at a side of 64dp on its 48 base gives a unit of 4/3dp, so its 30 face
  // becomes 40dp.
  val unit = side / grid.base
  val spots = grid.spots.map { DpOffset(unit * it.x, unit * it.y) }
  val face = unit * grid.face
  val ring = unit * grid.gap
  // A leading null slot stands for the +N face.
  val slots: List<AvatarContent?> =
    (if (crowd) listOf<AvatarContent?>(null) else emptyList<AvatarContent?>()) + faces.map { personContent(it) }

  Box(modifier.size(side)) {
    // Each slot is cut where a later slot overlaps it.
    slots.forEachIndexed { spot, slot ->
      val mask = (spot + 1 until slots.size).map {
        // Each face loses the area a later slot covers. The hole is centred on that slot's spot
        // relative to this one and grown by the ring, so a gap shows between overlapping faces.
        Hole.around(spots[it] - spots[spot], face, ring, slots[it]?.let { next -> next.isTile } ?: false)
      }
      val place = Modifier.offset(spots[spot].x, spots[spot].y).cutout(mask, slot?.let { it.isTile } ?: false)
      if (slot == null) {
        MoreFace(more, face, large, place)
      } else {
        AvatarFace(slot, FaceSpec(face, GROUP_FACE_LETTERS), place)
      }
    }
  }
}

@Composable
private fun MoreFace(count: Int, face: Dp, large: Boolean, modifier: Modifier) {
  // The label scales to the nearest avatar size's initials.
  val cell = AvatarSize.nearest(face)
  val style = if (large) TextStyle.Label else cell.initials
  val scale = if (large) face / AvatarSize.Sm.dp else cell.initialsSize.value / cell.initials.token.size
  Box(
    modifier
      .size(face)
      .background(Palette.surfaceAvatarMark, CircleShape),
    contentAlignment = Alignment.Center,
  ) {
    FaceLabel("+$count", style, Palette.inkSecondary, scale)
  }
}

/**
 * Up to two overlapping faces, with a `+N` tail for the rest.
 */
@Composable
fun AvatarStack(
  people: List<AvatarPerson>,
  extraCount: Int,
  modifier: Modifier = Modifier,
) {
  val face = Metrics.avatarGroup
  val step = face * STACK_STEP_RATIO
  val shown = people.take(STACK_FACES)
  val more = extraCount + people.size - shown.size
  // This count includes the +N tail, so with three faces the width is about 2.29 faces.
  val faces = shown.size + (if (more > 0) 1 else 0)
  val contents = shown.map { personContent(it) }
  // Width covers the first face plus one step for every following face.
  Box(modifier.size(width = face + step * (faces - 1).coerceAtLeast(0), height = face)
    .clearAndSetSemantics { }) {
    contents.forEachIndexed { i, content ->
      val neighbour = contents.getOrNull(i + 1)?.let { it.isTile } ?: false
      // Only faces with something to their right get a hole. With no tail, the last face stays
      // whole.
      val hole = if (i < faces - 1)
        Hole.around(DpOffset(step, 0.dp), face, DetailMetrics.outline, neighbour)
      else null
      AvatarFace(
        content,
        FaceSpec(face, GROUP_FACE_LETTERS),
        Modifier.offset(step * i).cutout(listOfNotNull(hole), content.isTile),
      )
    }
    if (more > 0) Box(
      Modifier
        .offset(step * shown.size)
        .size(face)
        .background(Palette.bgSubtle, CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      FaceLabel("+$more", TextStyle.Caption, Palette.inkSecondary)
    }
  }
}

private fun personContent(person: AvatarPerson): AvatarContent {
  val fallback = when (person.identity) {
    is AvatarContent.Agent -> AvatarFallback.Agent
    AvatarContent.Lifeos -> AvatarFallback.Lifeos
    else -> AvatarFallback.Initials
  }
  // A photo wins, then the identity, then initials. The fallback that comes with the photo follows
  // the identity.
  return person.photo
    ?.let { AvatarContent.Photo(it, person.displayName, person.id, fallback) }
    ?: person.identity
    ?: AvatarContent.Initials(person.displayName, person.id)
}

/** A tile's rounded-square outline as a path. */
private fun tileMask(size: Size): Path = Path().apply {
  // A 40 by 30 tile gets corners of radius 9.
  addRoundRect(RoundRect(Rect(Offset.Zero, size), CornerRadius(size.minDimension * CUT_CORNER_RATIO)))
}

/**
 * Punches holes out of a face: rounded rects cleared from it after it has been
 * drawn, on an offscreen layer so the clearing cannot erase what is beneath too.
 */
private fun Modifier.cutout(holes: List<Hole>, tile: Boolean): Modifier {
  // Without holes, the offscreen layer is skipped.
  if (holes.isEmpty()) return this
  // An offscreen layer keeps BlendMode.Clear to this face's own pixels; drawn directly, the holes
  // would also erase the faces and background beneath.
  return graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
      // Tiles are clipped to their rounded square before the holes are cut.
      if (tile) clipPath(tileMask(size), ClipOp.Intersect) { this@drawWithContent.drawContent() } else drawContent()
      holes.forEach { hole ->
        val half = hole.half.toPx()
        val x = hole.center.x.toPx() - half
        val y = hole.center.y.toPx() - half
        drawRoundRect(
          color = Color.Black,
          topLeft = Offset(x, y),
          size = Size(half * 2, half * 2),
          cornerRadius = CornerRadius(hole.corner.toPx()),
          blendMode = BlendMode.Clear,
        )
      }
    }
}
