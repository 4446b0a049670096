/*
 * Builds a grouped, aggregated PDF report from any database Cursor. buildTree reads each row once,
 * walks or creates a path of GroupNodes keyed by each level's column values, and feeds the row's
 * measure values into the aggregates of the root and of every node on that path. renderPdf then
 * draws a title, a date line, a header, a depth-first walk of the tree with indent and font size
 * set by depth, and an optional grand total, starting new pages as the vertical position grows.
 * buildAndRender runs the two steps in that order, and the cursor is left positioned past its last
 * row.
 */
package top.alteria.composeentity.daemons.reports

import android.content.Context
import android.database.Cursor
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * A lightweight, pure-Android engine that turns a SQLite `Cursor` into a
 * grouped PDF report using indentation and font-size hierarchy, with simple
 * measures (COUNT, SUM, AVG, MIN, MAX).
 *
 * Design goals
 * - No third-party dependencies (uses android.graphics.pdf.PdfDocument)
 * - Works from any Cursor
 * - Supports grouping 1..n levels by columns
 * - Indents deeper levels, and uses smaller fonts at further depths by default
 * - Aggregates measures at each group level and grand total
 * - Simple pagination
 */
object GroupedReportPdf {

    /**
     * name is the cursor column that is read; header labels the value both on the printed group
     * line and inside the grouping key.
     */
    data class ColumnRef(
        val name: String,
        val header: String = name
    )

    /**
     * Describes how to render + compute a report.
     * @param title Title printed on the first page.
     * @param levels Grouping hierarchy, e.g., [ [ColumnRef("stat_date","date")], [ColumnRef("op_type","op")], ... ]
     * @param measures Aggregations (SUM/AVG/MIN/MAX/COUNT) computed per group & grand total.
     * @param options Pagination/rendering options (font sizes, indentation, page size).
     */
    data class ReportSpec(
        val title: String,
        val levels: List<GroupLevel>,
        val measures: List<AggSpec>,
        val options: RenderOptions = RenderOptions()
    )

    /**
     * Listing several fields in one level groups on their combination, and all of their header and
     * value pairs print on one line.
     */
    data class GroupLevel(val fields: List<ColumnRef>)

    /**
     * Count defaults its field to "*", which buildTree skips when resolving columns, and feedAggs
     * feeds it 1.0 for every row whatever its field, so it counts rows even where that column is
     * null.
     */
    sealed class AggSpec(open val field: String, open val header: String) {
        data class Sum  (override val field: String, override val header: String = "Sum")   : AggSpec(field, header)
        data class Avg  (override val field: String, override val header: String = "Avg")   : AggSpec(field, header)
        data class Min  (override val field: String, override val header: String = "Min")   : AggSpec(field, header)
        data class Max  (override val field: String, override val header: String = "Max")   : AggSpec(field, header)
        data class Count(override val field: String = "*", override val header: String = "Count") : AggSpec(field, header)
    }

    /**
     * Sizes are in PDF points. Font size shrinks by depth: with base 12, depth 1 is 12 (bold),
     * depth 2 is 11, and depth 4 is 12 - 3 × 0.5 = 10.5, never below minTextSize.
     */
    data class RenderOptions(
        val pageWidth: Int = 595,   // A4 @72dpi
        val pageHeight: Int = 842,
        val marginLeft: Int = 40,
        val marginTop: Int = 40,
        val marginRight: Int = 40,
        val marginBottom: Int = 40,
        val baseTextSize: Float = 12f,
        val minTextSize: Float  = 9f,
        val lineSpacing: Float  = 1.2f,
        val indentPerLevel: Float = 16f,
        val boldFirstLevel: Boolean = true,
        val slightlySmallerSecond: Boolean = true,
        val showGrandTotal: Boolean = true,
        val locale: Locale = Locale.getDefault(),
        val decimals: Int = 2
    )

    /* -------------------------------------------------------------
     * Public API
     * ------------------------------------------------------------- */

    fun buildAndRender(
        context: Context,
        cursor: Cursor,
        spec: ReportSpec,
        outFile: File
    ): File {
        /**
         * The whole cursor is aggregated before any drawing starts, and outFile is overwritten.
         */
        val root = buildTree(cursor, spec)
        renderPdf(context, root, spec, outFile)
        return outFile
    }

    /* -------------------------------------------------------------
     * Internal data structures for grouping & aggregation
     * ------------------------------------------------------------- */

    private class AggRuntime(val spec: AggSpec) {
        /**
         * count tracks only non-null values for Sum, Avg, Min and Max, so Avg divides by the
         * number of non-null values rather than by the number of rows.
         */
        var count: Long = 0
        var sum: Double = 0.0
        var min: Double? = null
        var max: Double? = null

        /**
         * Null values are ignored by every measure except Count. For example, Avg fed 2, null and
         * 4 ends with sum 6 and count 2.
         */
        fun add(value: Double?) {
            when (spec) {
                is AggSpec.Count -> count++
                is AggSpec.Sum   -> { if (value != null) { sum += value; count++ } }
                is AggSpec.Avg   -> { if (value != null) { sum += value; count++ } }
                is AggSpec.Min   -> { value?.let { v -> min = min?.let { Math.min(it, v) } ?: v; count++ } }
                is AggSpec.Max   -> { value?.let { v -> max = max?.let { Math.max(it, v) } ?: v; count++ } }
            }
        }

        /**
         * With no values fed, Sum gives 0.0 while Avg, Min and Max give null, which renders as a
         * dash.
         */
        fun result(): Double? = when (spec) {
            is AggSpec.Count -> count.toDouble()
            is AggSpec.Sum   -> sum
            is AggSpec.Avg   -> if (count > 0) sum / count else null
            is AggSpec.Min   -> min
            is AggSpec.Max   -> max
        }
    }

    /**
     * Children keep insertion order, so groups print in the order they are first seen in the
     * cursor, not sorted. aggs is index-aligned with spec.measures.
     */
    private class GroupNode(
        val depth: Int,
        val keyValues: LinkedHashMap<String, Any?> // header -> value for this group level
    ) {
        val children: LinkedHashMap<String, GroupNode> = linkedMapOf()
        val aggs: MutableList<AggRuntime> = mutableListOf()
    }

    private fun buildTree(cursor: Cursor, spec: ReportSpec): GroupNode {
        val root = GroupNode(depth = 0, keyValues = linkedMapOf())
        // Collecting names into a set means a column used by several levels or measures is
        // resolved only once.
        val needCols = buildSet {
            spec.levels.forEach { it.fields.forEach { c -> add(c.name) } }
            spec.measures.filter { it.field != "*" }.forEach { add(it.field) }
        }
        // Resolve column indices once
        val colIdx = needCols.associateWith { cursor.getColumnIndexOrThrow(it) }

        // Pre-create runtime aggregations for level 0 (grand total)
        root.aggs += spec.measures.map { AggRuntime(it) }

        // For an empty cursor the tree has no children, and the grand total shows Count 0, Sum 0,
        // and dashes for the other measures.
        if (!cursor.moveToFirst()) return root
        do {
            // Walk/create path down the tree for each level's key fields
            var node = root
            // Each level's node is created at depth i + 1 the first time its key appears under its
            // parent.
            spec.levels.forEachIndexed { i, level ->
                val keyParts = level.fields.map { ref -> ref.header to cursor.getCell(colIdx.getValue(ref.name)) }
                // For fields op and user with values add and null, the key is "op=add | user=". A
                // null value and an empty string therefore produce the same key and fall into one
                // group.
                val keyStr = keyParts.compositeKey()
                node = node.children.getOrPut(keyStr) {
                    // associate keeps the last value when two fields share a header.
                    GroupNode(depth = i + 1, keyValues = keyParts.associate { it }.toMap(LinkedHashMap())).also {
                        it.aggs += spec.measures.map { m -> AggRuntime(m) }
                    }
                }
            }

            // Every cell is read as text and parsed, so non-numeric text yields null, which Sum,
            // Avg, Min and Max skip.
            fun fetchNumeric(field: String): Double? {
                if (field == "*") return 1.0
                return cursor.getCell(colIdx.getValue(field))?.toString()?.toDoubleOrNull()
            }
            // Feed the grand total first
            feedAggs(root.aggs, spec.measures, ::fetchNumeric)
            // Then feed every group on this row's path by walking down again
            var cur = root
            // The second walk recomputes the same keys as the first. getValue cannot miss, because
            // the first walk created every node on this row's path.
            spec.levels.forEach { level ->
                val keyParts = level.fields.map { ref -> ref.header to cursor.getCell(colIdx.getValue(ref.name)) }
                val keyStr = keyParts.compositeKey()
                cur = cur.children.getValue(keyStr)
                feedAggs(cur.aggs, spec.measures, ::fetchNumeric)
            }
        } while (cursor.moveToNext())

        return root
    }

    /**
     * target and specs are aligned by index. Count gets 1.0 without reading any column.
     */
    private fun feedAggs(target: MutableList<AggRuntime>, specs: List<AggSpec>, valueByField: (String) -> Double?) {
        for (i in specs.indices) {
            val spec = specs[i]
            val v = if (spec is AggSpec.Count) 1.0 else valueByField(spec.field)
            target[i].add(v)
        }
    }

    /**
     * Pairs are joined in field order, so two groups match only if every header and value pair
     * matches.
     */
    private fun List<Pair<String, Any?>>.compositeKey(): String = joinToString(" | ") { (h, v) -> "$h=${v ?: ""}" }

    /**
     * Non-null cells are always read with getString, so numeric columns arrive as text.
     */
    private fun android.database.Cursor.getCell(index: Int): Any? = if (isNull(index)) null else getString(index)

    /* -------------------------------------------------------------
     * PDF rendering
     * ------------------------------------------------------------- */

    private fun renderPdf(context: Context, root: GroupNode, spec: ReportSpec, outFile: File) {
        val opts = spec.options
        // The document is closed in the finally block, even if drawing or writing fails.
        val pdf = PdfDocument()
        // The document is closed even when drawing or writing the file fails.
        try {
            // The first page is numbered 1, and later pages take the number of pages already
            // finished plus one.
            var pageInfo = PdfDocument.PageInfo.Builder(opts.pageWidth, opts.pageHeight, 1).create()
            var page = pdf.startPage(pageInfo)
            var canvas: Canvas = page.canvas

            // contentWidth sets the right edge that measure text is aligned against.
            val contentWidth = opts.pageWidth - opts.marginLeft - opts.marginRight
            val contentHeight = opts.pageHeight - opts.marginTop - opts.marginBottom

            val titlePaint = Paint().apply {
                isAntiAlias = true
                textSize = opts.baseTextSize + 6f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
            val normalPaint = Paint().apply {
                isAntiAlias = true
                textSize = opts.baseTextSize
            }
            val boldPaint = Paint().apply {
                isAntiAlias = true
                textSize = opts.baseTextSize
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }

            // This prints up to decimals fraction digits and drops trailing zeros. With 2
            // decimals, 3.14159 becomes 3.14 and 5.0 becomes 5, using the locale's separators.
            val nf = NumberFormat.getNumberInstance(opts.locale).apply {
                maximumFractionDigits = opts.decimals
                minimumFractionDigits = 0
            }

            var y = opts.marginTop.toFloat()

            // This starts a new page when the line's bottom would pass pageHeight - marginBottom.
            // With the defaults that limit is 802, so a 14.4-point line at y 790 would reach 804.4
            // and move to a new page.
            fun newPageIfNeeded(extraHeight: Float) {
                if (y + extraHeight > opts.marginTop + contentHeight) {
                    pdf.finishPage(page)
                    pageInfo = PdfDocument.PageInfo.Builder(opts.pageWidth, opts.pageHeight, pdf.pages.size + 1).create()
                    page = pdf.startPage(pageInfo)
                    canvas = page.canvas
                    y = opts.marginTop.toFloat()
                }
            }

            // y is the top of the line, and the baseline sits one textSize below it. Right-hand
            // text is measured and placed so that it ends at the right margin.
            fun drawTextLine(textLeft: String, textRight: String?, paint: Paint) {
                val lineHeight = paint.textSize * opts.lineSpacing
                newPageIfNeeded(lineHeight)
                // left
                canvas.drawText(textLeft, opts.marginLeft.toFloat(), y + paint.textSize, paint)
                // right
                if (!textRight.isNullOrEmpty()) {
                    val rWidth = paint.measureText(textRight)
                    val x = opts.marginLeft + contentWidth - rWidth
                    canvas.drawText(textRight, x, y + paint.textSize, paint)
                }
                y += lineHeight
            }

            // Title
            drawTextLine(spec.title, null, titlePaint)
            // Date banner
            val now = SimpleDateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, opts.locale).format(Date())
            drawTextLine(now, null, normalPaint)
            // An empty left string draws nothing visible and just adds one line of vertical space.
            drawTextLine("", null, normalPaint)

            // Top-level header for measures
            val measureHeader = spec.measures.joinToString("  |  ") { it.header }
            // Measure headers are joined with the same separator as resultText, so the header
            // lines up with the value columns.
            drawTextLine("Group", measureHeader, boldPaint)

            // Walk tree and render
            fun paintForDepth(depth: Int): Paint {
                // depth >= 1 for actual group lines
                if (depth == 1 && opts.boldFirstLevel) return boldPaint
                // This builds a fresh copy of normalPaint on each call, so normalPaint itself is
                // never changed.
                if (depth == 2 && opts.slightlySmallerSecond) return Paint(normalPaint).apply {
                    textSize = (opts.baseTextSize - 1f).coerceAtLeast(opts.minTextSize)
                }
                val size = (opts.baseTextSize - (depth - 1) * 0.5f).coerceAtLeast(opts.minTextSize)
                return Paint(normalPaint).apply { textSize = size }
            }

            // The label shows "header: value" pairs separated by two spaces, with null printed as
            // empty.
            fun labelFor(node: GroupNode): String {
                if (node.keyValues.isEmpty()) return ""
                return node.keyValues.entries.joinToString("  ") { (k, v) -> "${k}: ${v ?: ""}" }
            }

            // Each measure's result is looked up by its position in spec.measures, matching the
            // order aggs were built in.
            fun resultText(node: GroupNode): String {
                return spec.measures.joinToString("  |  ") { m ->
                    val r = node.aggs[spec.measures.indexOf(m)].result()
                    r?.let { nf.format(it) } ?: "—"
                }
            }

            // Nodes render in pre-order, so a group line comes before its children. The indent is
            // 0 at depth 1 and 16 at depth 2 with the defaults.
            fun renderNode(node: GroupNode) {
                if (node.depth > 0) {
                    val p = paintForDepth(node.depth)
                    val indent = opts.indentPerLevel * (node.depth - 1)
                    val text = labelFor(node)
                    val lineHeight = p.textSize * opts.lineSpacing
                    newPageIfNeeded(lineHeight)
                    // group label with indent
                    canvas.drawText(text, opts.marginLeft + indent, y + p.textSize, p)
                    // aggregates at the right
                    val right = resultText(node)
                    val rWidth = p.measureText(right)
                    val x = opts.marginLeft + contentWidth - rWidth
                    canvas.drawText(right, x, y + p.textSize, p)
                    y += lineHeight
                }
                // Recursion depth equals the number of grouping levels.
                node.children.values.forEach { child -> renderNode(child) }
            }

            // root itself has no label; render its children
            root.children.values.forEach { renderNode(it) }

            // Grand total (optional)
            if (spec.options.showGrandTotal) {
                drawTextLine("", null, normalPaint)
                // The grand total uses the root's aggregates, which were fed every row.
                drawTextLine("Grand total", resultText(root), boldPaint)
            }

            // The last page must be finished before writeTo is called.
            pdf.finishPage(page)
            // The result of mkdirs is not checked; if the directory is still missing,
            // FileOutputStream throws.
            outFile.parentFile?.mkdirs()
            FileOutputStream(outFile).use { pdf.writeTo(it) }
        } finally {
            pdf.close()
        }
    }
}
