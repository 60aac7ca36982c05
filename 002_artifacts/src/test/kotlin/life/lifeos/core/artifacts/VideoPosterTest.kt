/*
 * Checks that PosterExtractor decodes a QuickTime movie made of two JPEG stills and returns a
 * scaled first frame and the movie's length. Movie.write builds the file in a temporary location
 * that is deleted on exit.
 */
package life.lifeos.core.artifacts

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import life.lifeos.stubs.server.Movie

class VideoPosterTest {
    @Test
    fun `a QuickTime movie of stills decodes through the native libraries to its first frame and length`() {
        // A black 64×48 JPEG that is used as both frames of the movie.
        val still = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        val movie = File.createTempFile("movie", ".mov").apply { deleteOnExit(); writeBytes(Movie.write(listOf(still, still), 64, 48)) }
        // Asking for 32 on the 64×48 frame must give 32×24, so the 4:3 ratio is kept.
        val poster = PosterExtractor.extract(MediaInput.Local(movie), 32)
        assertEquals(32 to 24, poster.image.width to poster.image.height)
        // Two stills must report a duration of 2.0.
        assertEquals(2.0, poster.duration)
    }
}
