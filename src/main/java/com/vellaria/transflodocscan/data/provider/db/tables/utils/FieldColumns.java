/*
 * Holds the column names shared by field-definition tables. RegistrationFieldsTable implements
 * this interface and builds its create script from these constants, so renaming one changes that
 * table's SQL.
 */
package com.vellaria.transflodocscan.data.provider.db.tables.utils;

public interface FieldColumns {

    public static final String COLUMN_FIELD_ID = "field_id";

    public static final String COLUMN_FIELD_NAME = "field_name";

    public static final String COLUMN_DATA_TYPE = "data_type";

    public static final String COLUMN_DEFAULT_VALUE = "default_value";

    /**
     * The value is field_order rather than order, since ORDER is an SQL keyword and would need
     * quoting as a column name.
     */
    public static final String COLUMN_ORDER = "field_order";

    public static final String COLUMN_MAX_LENGTH = "max_length";

    public static final String COLUMN_MIN_LENGTH = "min_length";

    public static final String COLUMN_INTENTION = "intention";

    public static final String COLUMN_USAGE_TYPE = "usage_type";

    public static final String COLUMN_REQUIRED = "required";

    public static final String COLUMN_REGISTRATION_FIELD = "registration_field";

}
