/*
 * A stand-in for the Android PDF renderer, for tests only: a Robolectric shadow of
 * android.graphics.pdf.PdfDocument and its Page. The real class needs native code that Robolectric
 * lacks (startPage throws "document is closed!"). Here each page gets a Canvas that records the text
 * drawn on it (drawText), and writeTo writes a small, valid, uncompressed PDF (Helvetica, WinAnsi)
 * with those text runs at their places, one PDF page per finished page. Shapes, bitmaps and other
 * draw calls are not rendered. Register it with @Config(shadows = [ShadowPdfDocument::class]).
 */
package top.alteria.composeentity.stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    class TextRun(val text: String, val x: Float, val y: Float, val size: Float)

    /** The canvas of one page: it keeps every text drawn on it, in order. */
    class TextCanvas : Canvas() {
        val runs = mutableListOf<TextRun>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            runs += TextRun(text, x, y, paint.textSize)
        }
    }

    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, List<TextRun>>>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page =
        ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, TextCanvas()),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += page.info to (page.canvas as TextCanvas).runs.toList()
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.first }

    @Implementation
    fun close() {}

    @Implementation
    fun writeTo(out: OutputStream) {
        // objects 1 catalog, 2 page tree, 3 font, then a page and its content stream for each page
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        )
        pages.forEachIndexed { i, (info, runs) ->
            val h = info.pageHeight
            // PDF's y axis points up from the page's bottom; the canvas's points down from its top.
            val content = runs.joinToString("\n") {
                "BT /F1 ${num(it.size)} Tf ${num(it.x)} ${num(h - it.y)} Td (${pdfText(it.text)}) Tj ET"
            }
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} $h] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objects += "<< /Length ${content.length} >>\nstream\n$content\nendstream"
        }
        val buf = ByteArrayOutputStream()
        fun write(s: String) = buf.write(s.toByteArray(Charsets.ISO_8859_1))
        write("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> buf.size().also { write("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = buf.size()
        write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(buf.toByteArray())
    }

    private fun num(f: Float) = String.format(Locale.ROOT, "%.2f", f)

    /** A PDF string body in WinAnsi: ASCII as is, Latin-1 and dashes as octal escapes, others as '?'. */
    private fun pdfText(s: String) = buildString {
        for (c in s) when {
            c == '\\' || c == '(' || c == ')' -> append('\\').append(c)
            c in ' '..'~' -> append(c)
            c.code in 160..255 -> append("\\" + Integer.toOctalString(c.code))
            c == '\u2013' -> append("\\226")
            c == '\u2014' -> append("\\227")
            else -> append('?')
        }
    }
}
