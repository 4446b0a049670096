/*
 * Button set for a form, with a shared save helper that validates the form, saves it and shows a
 * toast.
 */
package top.alteria.composeentity.daemons

import android.widget.Toast
import androidx.compose.runtime.Composable

interface ButtonSets {

    @Composable
    fun ButtonsSet(id: Long)

    fun saveForm(viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>): Boolean {

        if (viewModel.validateForm()) {
            viewModel.saveForm()
            val insertedId = viewModel.lastInsertedId

            Toast.makeText(GlobalContext.context, "Form Saved! [id = [${insertedId.value}]", Toast.LENGTH_SHORT)
                .show()
            // Returns false after a successful save and true when validation fails, so a true
            // result means the form is still invalid.
            return false
        } else Toast.makeText(GlobalContext.context, "Have troubles...", Toast.LENGTH_SHORT).show()
        return true
    }
}
