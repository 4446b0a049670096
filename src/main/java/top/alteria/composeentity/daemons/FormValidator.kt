/*
 * Checks string form values against validators and records one error message for each failing
 * field. validateForm clears old errors, then runs validateField for every described field; a
 * value missing from the form data counts as an empty string. validateField uses the field-name
 * validator first, then the type validator, and passes a field that has neither. getErrors returns
 * the same map the checks write to, so it reflects later validation runs.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import top.alteria.composeentity.daemons.localization.LocalizationManager

class FormValidator {
    private val errors: MutableMap<String, String> = mutableMapOf()
    /**
     * Default validators for EMAIL, NUMBER and DECIMAL; their error messages are looked up when
     * this validator object is created.
     */
    private val typeValidators: MutableMap<FieldType, FieldValidator> = mutableMapOf(
        FieldType.EMAIL to RegexValidator("^[\\w.%+-]+@[\\w.-]+\\.[a-zA-Z]{2,6}$", LocalizationManager.getTranslation("invalid_email_format")),
        FieldType.NUMBER to RegexValidator("^[+-]?\\d+$", LocalizationManager.getTranslation("must_be_integer")),
        FieldType.DECIMAL to RegexValidator("^[+-]?\\d+(\\.\\d+)?$", LocalizationManager.getTranslation("must_be_decimal"))
    )
    private val fieldValidators: MutableMap<String, FieldValidator> = mutableMapOf()

    fun getErrors(): Map<String, String> {
        return errors
    }

    fun addTypeValidator(fieldType: FieldType, validator: FieldValidator) {
        typeValidators[fieldType] = validator
    }

    fun addFieldValidator(fieldName: String, validator: FieldValidator) {
        fieldValidators[fieldName] = validator
    }

    fun removeValidator(fieldName: String) {
        fieldValidators.remove(fieldName)
    }

    fun removeValidator(fieldType: FieldType) {
        typeValidators.remove(fieldType)
    }

    fun removeAllValidators() {
        typeValidators.clear()
        fieldValidators.clear()
    }

    fun validateField(fieldName: String, value: String, fieldDescription: BaseDescribeFieldObject): Boolean {
        // A field-name validator wins over the type validator, so a field with its own validator
        // ignores the default for its type.
        val validator = fieldValidators[fieldName] ?: typeValidators[fieldDescription.fieldType]
        if (validator != null) {
            if (!validator.isValid(value)) {
                errors[fieldName] = validator.errorMessage
                Log.d("VALIDATE_MY_FORM","$fieldName value $value isn't valid")
                return false
            }
        }
        // Reached on a pass or when no validator applies; it clears any error left from an earlier
        // failure.
        errors.remove(fieldName)
        Log.d("VALIDATE_MY_FORM","$fieldName value $value is valid")
        return true
    }

    fun validateForm(formData: Map<String, String>, fieldDescriptions: Map<String, BaseDescribeFieldObject>): Boolean {
        // Errors reflect only this run, and form entries that have no field description are never
        // checked.
        errors.clear()
        var allValid = true
        fieldDescriptions.forEach { (fieldName, fieldDescription) ->
            val value = formData[fieldName]?: ""
            // There is no early exit, so every field is checked and all errors are collected.
            if (!validateField(fieldName, value, fieldDescription)){
                allValid = false
            }
            Log.d("VALIDATE_MY_FORM", "*** *** *** $fieldName: allValid=$allValid *** *** ***"
            )
            }
        return allValid
    }
}
