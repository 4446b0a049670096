package top.alteria.composeentity.daemons

import android.database.Cursor
import android.database.MatrixCursor

/**
 * A cursor with no columns and no rows.
 */
fun emptyCursor(): Cursor = MatrixCursor(arrayOf<String>())
