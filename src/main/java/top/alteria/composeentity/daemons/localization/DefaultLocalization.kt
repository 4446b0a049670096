/*
 * Holds built-in display text for the UI in four languages, English, Ukrainian, Spanish and Hindi,
 * each kept as a read-only map from a short lookup key to the text shown to the user. The maps
 * share one set of keys, so a caller can pick a language map and then fetch any label by the same
 * key without changing the key. The keys cover common action buttons, dialog titles and messages,
 * field labels and placeholders, settings-screen text, database backup and import messages, and
 * input validation messages. No code here chooses a language or handles a missing key; those are
 * left to whatever reads these maps.
 */
package top.alteria.composeentity.daemons.localization

/**
 * As a Kotlin object there is one shared instance, and its four maps are built once, when the
 * object is first used. Nothing here can change them afterward, so any code that reads the same
 * key from the same map always gets the same text. Keys mix camelCase (such as "markForDeletion"
 * or "dialogDeleteTitle") and snake_case (such as "esc_no_save"), and map lookup matches keys
 * exactly and is case-sensitive. A key spelled "mark_for_deletion" would therefore find nothing.
 */
object DefaultLocalization {
    /**
     * English texts, in the same key set as the other three maps, so adding a key here means
     * adding it to each of them as well. A key left out of one map makes get return null for that
     * language only. The "order" value ends in a colon and a space, so text appended right after
     * it comes out already separated. Iteration over a map built with mapOf follows the order the
     * pairs are written here, not alphabetical order.
     */
    val english: Map<String, String> = mapOf(
        "save" to "Save",
        "delete" to "Delete",
        "post" to "Post",
        "postpone" to "Postpone",
        "markForDeletion" to "Mark for Deletion",
        "unmarkForDeletion" to "Unmark for Deletion",
        "errorTitle" to "Error",
        "warningTitle" to "Warning",
        "copy" to "New by copy",
        "order" to "Ordered by: ",
        "asc" to "Asc",
        "desc" to "Desc",
        "yes" to "Yes",
        "esc_no_save" to "Exit without saving",
        "no" to "No",
        "return_and_continue" to "Return and continue",
        "confirm" to "Confirm",
        "dismiss" to "Dismiss",
        "references" to "References",
        "documents" to "Documents",
        // escape screen localization
        "escape_screen" to "Exit Screen",
        "escape_message" to "Are you sure to leave? Unsaved changes will be lost!",
        //edit details
        "edit_details_message_title" to "Details editing",
        "edit_details_message_content" to "Do you want to edit the details?",
        // documents movements
        "document_movements" to "Movements",
        "document_movements_describe" to "Register records for the document",
        // elements localization
        "name" to "Name",
        "id" to "Id",
        "number" to "Number",
        "date" to "Date",
        "string_id" to "String ID",
        "registrator_type" to "Registrator Type",
        // placeholders
        "name_placeholder" to "Name of the element",
        "date_created_placeholder" to "Creation Date",
        "datedoc_placeholder" to "Date of the document",
        "numberdoc_placeholder" to "Number of the document",
        "period_placeholder" to "Period",
        "registrator_id_placeholder" to "Registrator ID",
        "string_id_placeholder" to "String ID",
        "registrator_type_placeholder" to "Registrator Type",
        // movements
        "period" to "Period",
        "registrator_id" to "Registrator Id",

        // registers
        "transaction_type" to "Transaction Type",
        "transaction_type_placeholder" to "Select the transaction type",

        // Settings screen
        "settings" to "Settings",
        "menu_style" to "Menu Style",
        "theme" to "Theme",
        "regular" to "Regular",
        "tiles" to "Tiles",
        "system" to "System",
        "light" to "Light",
        "dark" to "Dark",
        "theme_change_message" to "Theme change will take effect after restarting the app",
        "choose_menu_style" to "Choose menu style",
        "choose_theme" to "Choose theme",
        "dialogDeleteTitle" to "Delete record",
        "dialogDeleteText" to "Are your sure to delete record(s)?",
        "current_db_version" to "Current DB version",
        "send_db" to "Send DB",
        "receive_db" to "Receive DB",
        "share_backup" to "Share backup",
        "db_not_found" to "Database not found",
        "export_error" to "Database export error",
        "permission_denied" to "Permission not granted",
        "permission_required_to_save" to "Permission is required to save the copy",
        "copy_filename" to "Copy file name",
        "import_prompt" to "Select the database backup file",
        "import_db" to "Import",
        "import_success" to "Import completed successfully",
        "import_error" to "Error importing the database",
        "close_warning" to "The Application will close after import",
        // Shared validation messages
        "input_errors" to "Input errors",
        "invalid_email_format" to "Invalid email format",
        "must_be_integer" to "The value must be an integer",
        "must_be_decimal" to "The value must be a decimal number",

        "close" to "Close Me Please",
    )

    /**
     * Ukrainian texts for the same keys as the English map, grouped under similar section
     * comments, though a few entries sit under a different heading than in the other maps. The
     * grouping does not matter for lookups. Only the key of each pair is used to find a value, so
     * where a pair sits in the list has no effect on what a lookup returns. As in the other maps,
     * "order" keeps its trailing colon and space for appended text.
     */
    val ukrainian: Map<String, String> = mapOf(
        "save" to "Зберегти",
        "delete" to "Видалити",
        "post" to "Провести",
        "postpone" to "Відкласти",
        "markForDeletion" to "Позначити для видалення",
        "unmarkForDeletion" to "Зняти позначку для видалення",
        "errorTitle" to "Помилка",
        "warningTitle" to "Попередження",
        "copy" to "Додати копіюванням",
        "order" to "Сортувати за: ",
        "asc" to "Зрост",
        "desc" to "Спад",
        "yes" to "Так",
        "esc_no_save" to "Вийти",
        "no" to "Ні",
        "return_and_continue" to "Повернутись та продовжити",
        "confirm" to "Підтвердити",
        "dismiss" to "Відмінити",
        "references" to "Довідники",
        "documents" to "Документи",
        //escape screen
        "escape_screen" to "Екран повернення",
        "escape_message" to "Ви впевнені, що хочете залишити екран? Зміни не збережено!",
        //edit details
        "edit_details_message_title" to "Редагування деталей",
        "edit_details_message_content" to "Чи бажаєте відредагувати деталі?",
        // documents movements
        "document_movements" to "Рухи",
        "document_movements_describe" to "Записи документа в реєстрах",
        // elements localization
        "name" to "Ім'я",
        "id" to "Ідентифікатор",
        "number" to "Номер",
        "date" to "Дата",
        // placeholders
        "name_placeholder" to "Назва елемента",
        "date_created_placeholder" to "Дата створення",
        "datedoc_placeholder" to "Дата документа",
        "numberdoc_placeholder" to "Номер документа",

        // Placeholders
        "period_placeholder" to "Період",
        "registrator_id_placeholder" to "ID реєстратора",
        "string_id_placeholder" to "Рядковий ID",
        "registrator_type_placeholder" to "Тип реєстратора",

        // movements
        "string_id" to "Рядковий ID",
        "registrator_type" to "Тип реєстратора",
        "period" to "Період",
        "registrator_id" to "ID реєстратора",

        // registers
        "transaction_type" to "Тип транзакції",
        "transaction_type_placeholder" to "Оберіть тип транзакції",

        // Settings screen
        "settings" to "Налаштування",
        "menu_style" to "Стиль меню",
        "theme" to "Тема",
        "regular" to "Звичайна",
        "tiles" to "Плитки",
        "system" to "Системна",
        "light" to "Світла",
        "dark" to "Темна",
        "theme_change_message" to "Зміна теми застосовується після перезавантаження застосунку",
        "choose_menu_style" to "Обрати стиль меню",
        "choose_theme" to "Обрати тему",
        "dialogDeleteTitle" to "Видалити запис",
        "dialogDeleteText" to "Ви впевнені, що хочете видалити запис(и)?",
        "current_db_version" to "Поточна версія БД",
        "send_db" to "Надіслати БД",
        "receive_db" to "Отримати БД",
        "share_backup" to "Поділитись резервною копією",
        "db_not_found" to "Базу даних не знайдено",
        "export_error" to "Помилка експорту БД",
        "permission_denied" to "Permiso no concedido",
        "permission_required_to_save" to "Se requiere permiso para guardar la copia",
        "permission_denied" to "Дозвіл не надано",
        "permission_required_to_save" to "Потрібен дозвіл для збереження копії",
        "copy_filename" to "Копіювати ім'я файлу",
        "import_prompt" to "Виберіть файл резервної копії бази даних",
        "import_db" to "Імпортувати",
        "import_success" to "Імпорт завершено успішно",
        "import_error" to "Помилка імпорту бази",
        "close_warning" to "Програма закриється після імпорту",
        // Shared validation messages
        "input_errors" to "Помилки введення",
        "invalid_email_format" to "Некоректний формат електронної пошти",
        "must_be_integer" to "Значення повинно бути цілим числом",
        "must_be_decimal" to "Значення повинно бути дробовим числом",
        "close" to "Закрий мене, будь ласка",
    )

    /**
     * Spanish texts for the same keys as the English map. Here "period_placeholder" and "period"
     * both map to the same word, and "string_id" and "string_id_placeholder" do too. This is
     * allowed because only keys must be distinct in a map; values may repeat freely. As elsewhere,
     * "order" ends with a colon and a space, so a following word can be joined to it directly.
     * Keeping the keys in step with the English map lets a caller switch languages without
     * changing any key.
     */
    val spanish: Map<String, String> = mapOf(
        "save" to "Guardar",
        "delete" to "Eliminar",
        "post" to "Publicar",
        "postpone" to "Posponer",
        "markForDeletion" to "Marcar para eliminar",
        "unmarkForDeletion" to "Desmarcar eliminación",
        "errorTitle" to "Error",
        "warningTitle" to "Advertencia",
        "copy" to "Nuevo por copia",
        "order" to "Ordenado por: ",
        "asc" to "Asc",
        "desc" to "Desc",
        "yes" to "Sí",
        "esc_no_save" to "Salir sin guardar",
        "no" to "No",
        "return_and_continue" to "Volver y continuar",
        "confirm" to "Confirmar",
        "dismiss" to "Cancelar",
        "references" to "Referencias",
        "documents" to "Documentos",
        // Escape screen localization
        "escape_screen" to "Salir de la pantalla",
        "escape_message" to "¿Está seguro de salir? ¡Los cambios no guardados se perderán!",
        // Edit details
        "edit_details_message_title" to "Edición de detalles",
        "edit_details_message_content" to "¿Desea editar los detalles?",
        // Document movements
        "document_movements" to "Movimientos",
        "document_movements_describe" to "Registros de documentos",
        // Elements localization
        "name" to "Nombre",
        "id" to "Identificación",
        "number" to "Número",
        "date" to "Fecha",
        // Placeholders
        "name_placeholder" to "Nombre del elemento",
        "date_created_placeholder" to "Fecha de creación",
        "datedoc_placeholder" to "Fecha del documento",
        "numberdoc_placeholder" to "Número del documento",
        // Movements
        "period_placeholder" to "Período",
        "registrator_id_placeholder" to "ID del registrador",
        "string_id_placeholder" to "ID de cadena",
        "registrator_type_placeholder" to "Tipo de registrador",
        "string_id" to "ID de cadena",
        "registrator_type" to "Tipo de registrador",
        "period" to "Período",
        "registrator_id" to "ID del registrador",
        // Registers
        "transaction_type" to "Tipo de transacción",
        "transaction_type_placeholder" to "Seleccione el tipo de transacción",
        // Settings screen
        "settings" to "Configuraciones",
        "menu_style" to "Estilo de menú",
        "theme" to "Tema",
        "regular" to "Regular",
        "tiles" to "Azulejos",
        "system" to "Sistema",
        "light" to "Claro",
        "dark" to "Oscuro",
        "theme_change_message" to "El cambio de tema se aplicará después de reiniciar la aplicación",
        "choose_menu_style" to "Elegir estilo de menú",
        "choose_theme" to "Elegir tema",
        "dialogDeleteTitle" to "Eliminar registro",
        "dialogDeleteText" to "¿Está seguro de que desea eliminar el/los registro(s)?",
        "current_db_version" to "Versión actual de la BD",
        "send_db" to "Enviar BD",
        "receive_db" to "Recibir BD",
        "share_backup" to "Compartir copia de seguridad",
        "db_not_found" to "Base de datos no encontrada",
        "export_error" to "Error al exportar la base de datos",
        "permission_denied" to "Permiso no concedido",
        "permission_required_to_save" to "Se requiere permiso para guardar la copia",
        "copy_filename" to "Copiar nombre de archivo",
        "import_prompt" to "Seleccione el archivo de copia de seguridad de la base de datos",
        "import_db" to "Importar",
        "import_success" to "Importación completada con éxito",
        "import_error" to "Error al importar la base de datos",
        "close_warning" to "La aplicación se cerrará después de la importación",
        // Shared validation messages
        "input_errors" to "Errores de entrada",
        "invalid_email_format" to "Formato de correo electrónico no válido",
        "must_be_integer" to "El valor debe ser un número entero",
        "must_be_decimal" to "El valor debe ser un número decimal",
        "close" to "Ciérrame por favor",
    )

    /**
     * Hindi texts in Devanagari script for the same keys as the English map. Kotlin string
     * literals hold Unicode directly, so these values need no escaping to be stored or returned.
     * Some entries use Latin letters inside the Hindi text, such as "DB" in the database messages,
     * and these appear exactly as written. Like the other maps, this one is read-only, and a
     * lookup with a key it lacks returns null rather than throwing.
     */
    val hindi: Map<String, String> = mapOf(
        "save" to "सहेजें",
        "delete" to "हटाएं",
        "post" to "पोस्ट करें",
        "postpone" to "स्थगित करें",
        "markForDeletion" to "हटाने के लिए चिह्नित करें",
        "unmarkForDeletion" to "हटाने का चिह्न हटाएं",
        "errorTitle" to "त्रुटि",
        "warningTitle" to "चेतावनी",
        "copy" to "प्रतिलिपि से नया",
        "order" to "क्रमबद्ध करें: ",
        "asc" to "आरोही",
        "desc" to "अवरोही",
        "yes" to "हां",
        "esc_no_save" to "बिना सहेजे बाहर निकलें",
        "no" to "नहीं",
        "return_and_continue" to "वापस जाएं और जारी रखें",
        "confirm" to "पुष्टि करें",
        "dismiss" to "रद्द करें",
        "references" to "संदर्भ",
        "documents" to "दस्तावेज़",
        // Escape screen localization
        "escape_screen" to "स्क्रीन से बाहर निकलें",
        "escape_message" to "क्या आप छोड़ना चाहते हैं? सहेजी गई जानकारी खो जाएगी!",
        // Edit details
        "edit_details_message_title" to "विवरण संपादित करें",
        "edit_details_message_content" to "क्या आप विवरण संपादित करना चाहते हैं?",
        // Document movements
        "document_movements" to "आंदोलन",
        "document_movements_describe" to "दस्तावेज़ पंजीकरण रिकॉर्ड",
        // Elements localization
        "name" to "नाम",
        "id" to "पहचान",
        "number" to "संख्या",
        "date" to "तारीख़",
        // Placeholders
        "name_placeholder" to "तत्व का नाम",
        "date_created_placeholder" to "निर्माण तिथि",
        "datedoc_placeholder" to "दस्तावेज़ की तिथि",
        "numberdoc_placeholder" to "दस्तावेज़ संख्या",
        // Movements
        "period_placeholder" to "अवधि",
        "registrator_id_placeholder" to "पंजीकर्ता आईडी",
        "string_id_placeholder" to "स्ट्रिंग आईडी",
        "registrator_type_placeholder" to "पंजीकर्ता प्रकार",
        "string_id" to "स्ट्रिंग आईडी",
        "registrator_type" to "पंजीकर्ता प्रकार",
        "period" to "अवधि",
        "registrator_id" to "पंजीकर्ता आईडी",
        // Registers
        "transaction_type" to "लेन-देन का प्रकार",
        "transaction_type_placeholder" to "लेन-देन का प्रकार चुनें",
        // Settings screen
        "settings" to "सेटिंग्स",
        "menu_style" to "मेनू स्टाइल",
        "theme" to "थीम",
        "regular" to "साधारण",
        "tiles" to "टाइल्स",
        "system" to "सिस्टम",
        "light" to "हल्का",
        "dark" to "अंधेरा",
        "theme_change_message" to "थीम परिवर्तन ऐप को पुनः लोड करने के बाद प्रभावी होगा",
        "choose_menu_style" to "मेनू शैली चुनें",
        "choose_theme" to "विषय चुनें",
        "dialogDeleteTitle" to "रिकॉर्ड हटाएँ",
        "dialogDeleteText" to "क्या आप वाकई रिकॉर्ड(स्) हटाना चाहते हैं?",
        "current_db_version" to "वर्तमान DB संस्करण",
        "send_db" to "DB भेजें",
        "receive_db" to "DB प्राप्त करें",
        "share_backup" to "बैकअप साझा करें",
        "db_not_found" to "डेटाबेस नहीं मिला",
        "export_error" to "डेटाबेस निर्यात में त्रुटि",
        "permission_denied" to "अनुमति अस्वीकृत की गई",
        "permission_required_to_save" to "प्रतिलिपि सहेजने के लिए अनुमति आवश्यक है",
        "copy_filename" to "फ़ाइल का नाम कॉपी करें",
        "import_prompt" to "डेटाबेस बैकअप फ़ाइल चुनें",
        "import_db" to "आयात करें",
        "import_success" to "आयात सफलतापूर्वक पूरा हुआ",
        "import_error" to "डेटाबेस आयात करने में त्रुटि हुई",
        "close_warning" to "आयात के बाद एप्लिकेशन बंद हो जाएगा",
        // Shared validation messages
        "input_errors" to "इनपुट त्रुटियाँ (Input trutiy\u0101\u0303)",
        "invalid_email_format" to "अमान्य ईमेल फ़ॉर्मेट",
        "must_be_integer" to "मान एक पूर्णांक होना चाहिए",
        "must_be_decimal" to "मान एक दशमलव संख्या होना चाहिए",
        "close" to "कृपया मुझे बंद करें",
    )
}
