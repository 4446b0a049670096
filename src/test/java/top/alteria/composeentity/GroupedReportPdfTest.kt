/*
 * Checks that GroupedReportPdf turns an SQLite cursor into a grouped PDF report. render fills an
 * in-memory rpt_sale table, groups it by region and then by city with count, sum, average, minimum
 * and maximum of amount, writes the PDF to the app cache and reads back the text drawn on each
 * page. One test compares those lines with the expected totals. The other uses a shorter page
 * height to force a page break and checks that the same lines come out.
 */
package top.alteria.composeentity

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import top.alteria.composeentity.daemons.reports.GroupedReportPdf
import top.alteria.composeentity.daemons.reports.GroupedReportPdf.AggSpec
import top.alteria.composeentity.daemons.reports.GroupedReportPdf.ColumnRef
import top.alteria.composeentity.daemons.reports.GroupedReportPdf.GroupLevel
import top.alteria.composeentity.stubs.ShadowPdfDocument
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfDocument::class])
class GroupedReportPdfTest {
    /** Renders rpt_sale grouped by region and city; returns the text lines of each page of the written file. */
    private fun render(pageHeight: Int): List<List<String>> {
        // A null path gives a fresh in-memory database, so every call starts from whatever
        // registerRpt puts in rpt_sale.
        val db = SQLiteDatabase.create(null).also { registerRpt(it) }
        val spec = GroupedReportPdf.ReportSpec("Sales", listOf(GroupLevel(listOf(ColumnRef("region"))),
            GroupLevel(listOf(ColumnRef("city")))), listOf(AggSpec.Count(), AggSpec.Sum("amount"), AggSpec.Avg("amount"),
            AggSpec.Min("amount"), AggSpec.Max("amount")),
            GroupedReportPdf.RenderOptions(pageHeight = pageHeight, locale = Locale.US))
        val out = File(ApplicationProvider.getApplicationContext<MyApplication>().cacheDir, "sales.pdf")
        // The expected groups are not alphabetical (Oslo before Bergen, Rome before Milan), so the
        // report is expected to keep the order in which the cursor's rows, sorted by id, first
        // show each group.
        db.rawQuery("SELECT region, city, amount FROM rpt_sale ORDER BY id", null).use {
            GroupedReportPdf.buildAndRender(ApplicationProvider.getApplicationContext(), it, spec, out)
        }
        // ISO-8859-1 maps every byte to one character, so the binary PDF reads as text without
        // decoding failures and the regexes can scan it.
        val pdf = out.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-") && pdf.trimEnd().endsWith("%%EOF"))
        // Each content stream is treated as one page, and each "(text) Tj" inside it as one drawn
        // line, in drawing order; without DOT_MATCHES_ALL the inner pattern cannot run past the
        // end of a line.
        return Regex("stream\n(.*?)\nendstream", RegexOption.DOT_MATCHES_ALL).findAll(pdf).map { page ->
            Regex("\\((.*)\\) Tj").findAll(page.groupValues[1]).map { it.groupValues[1] }.toList()
        }.toList()
    }

    @Test
    fun groupsTheCursorRowsWithTotalsPerGroupAndAGrandTotal() {
        // A page this tall holds the whole report, so single() expects exactly one page.
        val page = render(842).single()
        assertEquals("Sales", page[0])
        // Worked numbers: North is 5 + 20 + 30 = 55 over 3 rows, giving an average of 18.33 to two
        // decimals; the grand total is 317 over 6 rows, giving 52.83. Whole or one-decimal
        // averages print without padding (125, 12.5). The first two lines are skipped because only
        // the title is checked above.
        assertEquals(listOf("", "Group", "Count  |  Sum  |  Avg  |  Min  |  Max",
            "region: North", "3  |  55  |  18.33  |  5  |  30",
            "city: Oslo", "2  |  25  |  12.5  |  5  |  20",
            "city: Bergen", "1  |  30  |  30  |  30  |  30",
            "region: South", "3  |  262  |  87.33  |  12  |  200",
            "city: Rome", "2  |  250  |  125  |  50  |  200",
            "city: Milan", "1  |  12  |  12  |  12  |  12",
            "", "Grand total", "6  |  317  |  52.83  |  5  |  200"), page.drop(2))
    }

    @Test
    fun rowsThatOverflowAPageContinueOnASecondPage() {
        val onePage = render(842).single()
        // At this height the rows overflow. The title must not repeat on page two, and the
        // flattened lines after the first two must equal the single-page lines, so no row is lost
        // or duplicated at the break.
        val pages = render(200)
        assertEquals(2, pages.size)
        assertTrue("region: North" in pages[0] && "Grand total" in pages[1] && "Sales" !in pages[1])
        assertEquals(onePage.drop(2), pages.flatten().drop(2))
    }
}
