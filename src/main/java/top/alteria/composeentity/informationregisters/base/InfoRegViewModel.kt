/*
 * Describes how the standard information-register fields appear in forms. showStandartFields
 * stores a number-typed CommonDescribeField under each of the keys id, period, registratorID,
 * stringID and registratorType, and flags every one of them so it is not rendered in the add/edit
 * screen. hideStandartFields removes those same five keys from fieldDescriptions. Labels and
 * placeholders come from LocalizationManager, except for id, whose text is fixed.
 */
package top.alteria.composeentity.informationregisters.base

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.CommonRegisterViewModel
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.localization.LocalizationManager

open class InfoRegViewModel<T : InfRegEntity, T_EXT : InfRegEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>, R : InfoRegRepository<T, T_EXT, DAO>>(repository: R): CommonRegisterViewModel<T, T_EXT, DAO, R>(repository) {
    override fun showStandartFields(){
        // put replaces any description already stored under the key, so calling this method again
        // resets each field instead of adding a second entry.
        fieldDescriptions.put("id", CommonDescribeField(
            fieldName = "id",
            fieldType = FieldType.NUMBER,
            label = "ID",
            placeholder = "ID",
        ))
        // Unlike the other four fields, id is not marked readOnly. This flag still keeps it out of
        // the add/edit screen.
        fieldDescriptions["id"]?.renderInAddEdit = false
        // This field and the next three are read-only, and their label and placeholder are looked
        // up by translation key.
        fieldDescriptions.put("period", CommonDescribeField(
            fieldName = "period",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("period"),
            placeholder = LocalizationManager.getTranslation("period_placeholder"),
            readOnly = true,
        ))
        fieldDescriptions["period"]?.renderInAddEdit = false
        fieldDescriptions.put("registratorID", CommonDescribeField(
            fieldName = "registratorID",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("registrator_id"),
            placeholder = LocalizationManager.getTranslation("registrator_id_placeholder"),
            readOnly = true,
        ))
        fieldDescriptions["registratorID"]?.renderInAddEdit = false
        fieldDescriptions.put("stringID", CommonDescribeField(
            fieldName = "stringID",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("string_id"),
            placeholder = LocalizationManager.getTranslation("string_id_placeholder"),
            readOnly = true,
        ))
        fieldDescriptions["stringID"]?.renderInAddEdit = false
        fieldDescriptions.put("registratorType", CommonDescribeField(
            fieldName = "registratorType",
            fieldType = FieldType.NUMBER,
            label = LocalizationManager.getTranslation("registrator_type"),
            placeholder = LocalizationManager.getTranslation("registrator_type_placeholder"),
            readOnly = true,
        ))
        fieldDescriptions["registratorType"]?.renderInAddEdit = false
    }

    override fun hideStandartFields(){
        // Removing a key that is absent has no effect, so this method can run before
        // showStandartFields without failing.
        fieldDescriptions.remove("id")
        fieldDescriptions.remove("period")
        fieldDescriptions.remove("registratorID")
        fieldDescriptions.remove("stringID")
        fieldDescriptions.remove("registratorType")
    }
}
