// Local stand-in for the program's server's deck export (which can't be had here): a PPTX written as
// the few parts a presentation needs (one master, layout and theme, one slide a slide of the deck,
// each with its title and text), zipped with the JDK. No fonts, pictures or styles beyond these.
package life.lifeos.stubs.server

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object Pptx {
    const val TYPES = "http://schemas.openxmlformats.org/package/2006/content-types"
    const val RELS_TYPE = "application/vnd.openxmlformats-package.relationships+xml"
    const val OFFICE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships"
    private const val NS = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"$OFFICE\" " +
        "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\""
    private const val ML = "application/vnd.openxmlformats-officedocument.presentationml"
    private const val GROUP = "<p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr/>"

    /** The deck of [slides], each a title and its text. */
    fun write(slides: List<Pair<String, String>>): ByteArray = zip(
        listOf(
            "[Content_Types].xml" to "<Types xmlns=\"$TYPES\"><Default Extension=\"rels\" ContentType=\"$RELS_TYPE\"/>" +
                "<Default Extension=\"xml\" ContentType=\"application/xml\"/>" +
                override("/ppt/presentation.xml", "$ML.presentation.main+xml") +
                override("/ppt/slideMasters/slideMaster1.xml", "$ML.slideMaster+xml") +
                override("/ppt/slideLayouts/slideLayout1.xml", "$ML.slideLayout+xml") +
                override("/ppt/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml") +
                slides.indices.joinToString("") { override("/ppt/slides/slide${it + 1}.xml", "$ML.slide+xml") } + "</Types>",
            "_rels/.rels" to rels("$OFFICE/officeDocument" to "ppt/presentation.xml"),
            "ppt/presentation.xml" to "<p:presentation $NS><p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/></p:sldMasterIdLst>" +
                "<p:sldIdLst>" + slides.indices.joinToString("") { "<p:sldId id=\"${256 + it}\" r:id=\"rId${it + 3}\"/>" } + "</p:sldIdLst>" +
                "<p:sldSz cx=\"9144000\" cy=\"5143500\"/><p:notesSz cx=\"6858000\" cy=\"9144000\"/></p:presentation>",
            "ppt/_rels/presentation.xml.rels" to rels(
                "$OFFICE/slideMaster" to "slideMasters/slideMaster1.xml", "$OFFICE/theme" to "theme/theme1.xml",
                *slides.indices.map { "$OFFICE/slide" to "slides/slide${it + 1}.xml" }.toTypedArray(),
            ),
            "ppt/slideMasters/slideMaster1.xml" to "<p:sldMaster $NS><p:cSld><p:spTree>$GROUP</p:spTree></p:cSld>" +
                "<p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\" accent1=\"accent1\" accent2=\"accent2\" accent3=\"accent3\" " +
                "accent4=\"accent4\" accent5=\"accent5\" accent6=\"accent6\" hlink=\"hlink\" folHlink=\"folHlink\"/>" +
                "<p:sldLayoutIdLst><p:sldLayoutId id=\"2147483649\" r:id=\"rId1\"/></p:sldLayoutIdLst></p:sldMaster>",
            "ppt/slideMasters/_rels/slideMaster1.xml.rels" to rels("$OFFICE/slideLayout" to "../slideLayouts/slideLayout1.xml", "$OFFICE/theme" to "../theme/theme1.xml"),
            "ppt/slideLayouts/slideLayout1.xml" to "<p:sldLayout $NS><p:cSld><p:spTree>$GROUP</p:spTree></p:cSld></p:sldLayout>",
            "ppt/slideLayouts/_rels/slideLayout1.xml.rels" to rels("$OFFICE/slideMaster" to "../slideMasters/slideMaster1.xml"),
            "ppt/theme/theme1.xml" to theme(),
        ) + slides.flatMapIndexed { index, (title, text) ->
            listOf(
                "ppt/slides/slide${index + 1}.xml" to "<p:sld $NS><p:cSld><p:spTree>$GROUP" +
                    box(2, title, 457200, 400000, 4000) + box(3, text, 457200, 1500000, 2000) + "</p:spTree></p:cSld></p:sld>",
                "ppt/slides/_rels/slide${index + 1}.xml.rels" to rels("$OFFICE/slideLayout" to "../slideLayouts/slideLayout1.xml"),
            )
        },
    )

    fun zip(parts: List<Pair<String, String>>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            parts.forEach { (name, xml) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>$xml").encodeToByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    fun rels(vararg targets: Pair<String, String>) =
        "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" +
            targets.withIndex().joinToString("") { (index, target) -> "<Relationship Id=\"rId${index + 1}\" Type=\"${target.first}\" Target=\"${target.second}\"/>" } +
            "</Relationships>"

    private fun override(part: String, type: String) = "<Override PartName=\"$part\" ContentType=\"$type\"/>"

    private fun box(id: Int, text: String, x: Int, y: Int, size: Int) =
        "<p:sp><p:nvSpPr><p:cNvPr id=\"$id\" name=\"Text $id\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/></p:nvSpPr>" +
            "<p:spPr><a:xfrm><a:off x=\"$x\" y=\"$y\"/><a:ext cx=\"8229600\" cy=\"1000000\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></p:spPr>" +
            "<p:txBody><a:bodyPr wrap=\"square\"/><a:lstStyle/>" +
            text.lines().joinToString("") { "<a:p><a:r><a:rPr lang=\"en-US\" sz=\"$size\"/><a:t>${escape(it)}</a:t></a:r></a:p>" } + "</p:txBody></p:sp>"

    /** The theme a master needs: twelve colours, one font, and three of each fill, line and effect style. */
    private fun theme(): String {
        val colours = listOf("dk1" to "000000", "lt1" to "FFFFFF", "dk2" to "1F2937", "lt2" to "F3F4F6", "accent1" to "2563EB", "accent2" to "DC2626",
            "accent3" to "16A34A", "accent4" to "CA8A04", "accent5" to "9333EA", "accent6" to "0891B2", "hlink" to "2563EB", "folHlink" to "7C3AED")
        val fill = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>"
        val font = "<a:latin typeface=\"Arial\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/>"
        return "<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" name=\"Plain\"><a:themeElements><a:clrScheme name=\"Plain\">" +
            colours.joinToString("") { (name, rgb) -> "<a:$name><a:srgbClr val=\"$rgb\"/></a:$name>" } + "</a:clrScheme>" +
            "<a:fontScheme name=\"Plain\"><a:majorFont>$font</a:majorFont><a:minorFont>$font</a:minorFont></a:fontScheme>" +
            "<a:fmtScheme name=\"Plain\"><a:fillStyleLst>${fill.repeat(3)}</a:fillStyleLst><a:lnStyleLst>" +
            "<a:ln w=\"9525\">$fill</a:ln>".repeat(3) + "</a:lnStyleLst><a:effectStyleLst>" + "<a:effectStyle><a:effectLst/></a:effectStyle>".repeat(3) +
            "</a:effectStyleLst><a:bgFillStyleLst>${fill.repeat(3)}</a:bgFillStyleLst></a:fmtScheme></a:themeElements></a:theme>"
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
