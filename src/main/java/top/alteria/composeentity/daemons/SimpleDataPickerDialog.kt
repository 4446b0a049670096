/*
 * Provides a Compose date picker dialog whose OK button reports the chosen day as a formatted
 * string and as epoch millis, and can add a time of day. MyDatePickerDialog reads the picker state
 * when OK is pressed. It then either formats the day directly or opens a platform time picker and
 * merges in the hours and minutes with combineDateAndTime. Both paths first move the picker's UTC
 * day to local midnight with utcDayToLocal, and use initialData when no day was picked.
 */
package top.alteria.composeentity.daemons

import android.app.TimePickerDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * initialData is the millis value reported when OK is pressed without a day selected in the
 * picker.
 */
class SimpleDataPickerDialog (var initialData: Long){

/////////////////////////////supporting class methods//////////////////////////////////////
    fun millisToFormattedTime(millis: Long, withTime: Boolean = false): String {
        return if (withTime) {
            convertMillisToDateTime(millis)
        } else {
            convertMillisToDate(millis)
        }
    }

    fun convertMillisToDate(millis: Long): String {
        // A new formatter is made on each call with the default locale and time zone, so local
        // midnight from utcDayToLocal prints as the picked day.
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        return formatter.format(Date(millis))
    }

    fun convertMillisToDateTime(millis: Long): String {
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        return formatter.format(Date(millis))
    }
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun MyDatePickerDialog(
        onDateSelected: (String, Long) -> Unit,
        onDismiss: (Boolean) -> Unit,
        withTime: Boolean = false
    ) {
        val datePickerState = rememberDatePickerState()
        // This is recomputed on every recomposition; the assignments in the click handlers only
        // feed the string passed to onDateSelected.
        var selectedDate = datePickerState.selectedDateMillis?.let {
            millisToFormattedTime(it, withTime)
        } ?: ""

        // remember keyed on onDismiss keeps one lambda instance until the callback changes. An
        // outside tap or Cancel reports true, and a confirmed pick reports false.
        val dismissRequest = remember(onDismiss) {
            { onDismiss(true) }
        }

        DatePickerDialog(
            onDismissRequest = dismissRequest,
            confirmButton = {
                Button(onClick = {
                    if (withTime) {
                        // The date dialog stays up while the time picker is open, and
                        // onDateSelected and onDismiss(false) fire only once a time is chosen.
                        showTimePickerDialog(
                            onTimeSelected = { hours, minutes ->
                                val selectedDateTimeMillis = datePickerState.selectedDateMillis?.let { dateMillis ->
                                    combineDateAndTime(utcDayToLocal(dateMillis), hours, minutes)
                                } ?: initialData  // Ensure selectedDateTimeMillis is non-null

                                selectedDate = convertMillisToDateTime(selectedDateTimeMillis)
                                onDateSelected(selectedDate, selectedDateTimeMillis)
                                onDismiss(false)
                            },
                            onDismiss = onDismiss
                        )
                    } else {
                        // Without a time, the value is local midnight of the picked day, or
                        // initialData unchanged.
                        val dateMillis = datePickerState.selectedDateMillis?.let(::utcDayToLocal) ?: initialData
                        selectedDate = convertMillisToDate(dateMillis)
                        onDateSelected(selectedDate, dateMillis)
                        onDismiss(false)
                    }
                }) {
                    Text("OK")
                }
            },
            dismissButton = {
                val dismissClick = remember(onDismiss) {
                    { onDismiss(true) }
                }
                Button(onClick = dismissClick) {
                    Text("Cancel")
                }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    // The picker gives the picked day's midnight in UTC; this is that day's midnight in the default
    // time zone, so users west of UTC don't get the day before.
    fun utcDayToLocal(utcMillis: Long): Long {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcMillis }
        return Calendar.getInstance().apply {
            // clear() zeroes the hour, minute, second and millis, which getInstance would
            // otherwise fill from the current moment.
            clear()
            set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
    }

    // Helper function to combine date and time in milliseconds
    fun combineDateAndTime(dateMillis: Long, hours: Int, minutes: Int): Long {
        // Seconds and millis come from dateMillis. For local midnight with hours 14 and minutes
        // 30, the result is 14:30 on that day.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = dateMillis
            set(Calendar.HOUR_OF_DAY, hours)
            set(Calendar.MINUTE, minutes)
        }
        return calendar.timeInMillis
    }

    // Helper function to show time picker dialog
    fun showTimePickerDialog(
        onTimeSelected: (hours: Int, minutes: Int) -> Unit,
        onDismiss: (Boolean) -> Unit
    ) {

        val context = GlobalContext.context

        val calendar = Calendar.getInstance()

        // The picker opens at the current hour and minute in 24-hour mode.
        TimePickerDialog(
            context,
            { _, hourOfDay, minute ->
                onTimeSelected(hourOfDay, minute)
            },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        ).show()
    }


}
