package com.vellaria.transflodocscan.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Builds a SELECT query string, optionally with a LEFT JOIN on a second table, and runs it
 * through SQLiteDatabase.rawQuery().
 */
public class QueryUtils {
    /**
     * Accepted LIMIT formats: "n" or "offset, n".
     */
    private static final Pattern sLimitPattern =
            Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
    private StringBuilder mOrderBy = new StringBuilder();
    private StringBuilder mGroupBy = new StringBuilder();
    private boolean mDistinct = false;
    private String mLeftTableName, mRightTableName;
    private String[] mLeftTableProjection, mRightTableProjection;
    private StringBuilder mSelection;
    private List<String> mSelectionArgs;
    private String mHaving;
    private String mLimit;
    /**
     * Maps requested column names onto real column names.
     */
    private Map<String, String> mProjectionMap = null;
    private String mLeftJoinColumn;
    private String mRightJoinColumn;

    /**
     * Both setters always leave mSelection and mSelectionArgs non-null, which addSelection and
     * getSelection depend on.
     */
    public QueryUtils(String selection, String[] selectionArgs) {
        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }

    /**
     * Appends the clause prefixed by name to s, unless the clause is empty.
     */
    private void appendClause(StringBuilder s, String name, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }

    /**
     * Appends the non-null columns, each qualified with the table name, separated by commas.
     */
    private void appendColumns(StringBuilder sb, String tableName, String[] columns) {
        if (columns == null || columns.length == 0) {
            return;
        }
        int n = columns.length;
        for (int i = 0; i < n; i++) {
            String column = columns[i];
            if (column != null) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(tableName);
                sb.append(".");
                sb.append(column);
            }
        }
        // The trailing space keeps the column list apart from the "FROM " that buildQueryString
        // appends next.
        sb.append(' ');
    }

    private void appendColumns(StringBuilder sb, String[] columns) {
        if (columns == null || columns.length == 0) {
            // A null or empty projection selects every column, so "SELECT * FROM ..." results.
            sb.append("* ");
            return;
        }

        int n = columns.length;
        for (int i = 0; i < n; i++) {
            String column = columns[i];
            if (column != null) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(column);
            }
        }
        sb.append(' ');
    }

    /**
     * computeProjection
     *
     * @param projectionIn A <code>null</code> projection means "all columns"
     *                     and it is important to retain that meaning
     * @return a projection mapped onto real column names
     */
    private String[] computeProjection(String[] projectionIn) {
        // Declared outside the branches because the map-driven branch below reuses it as the fill
        // index.
        int i = 0;
        if (projectionIn != null && projectionIn.length > 0) {
            if (mProjectionMap != null) {
                String[] projection = new String[projectionIn.length];
                int length = projectionIn.length;

                for (i = 0; i < length; i++) {
                    String userColumn = projectionIn[i];
                    String column = mProjectionMap.get(userColumn);

                    if (column != null) {
                        projection[i] = column;
                    } else {
                        // A column missing from the map is accepted only if it carries its own
                        // alias, e.g. "count(*) AS total"; anything else is rejected.
                        if (!userColumn.contains(" AS ") && !userColumn.contains(" as ")) {
                            throw new IllegalArgumentException("Invalid column "
                                    + projectionIn[i]);
                        }

                        projection[i] = userColumn;
                    }
                }

                return projection;
            } else {
                return projectionIn;
            }
        }

        if (mProjectionMap != null) {
            Set<Map.Entry<String, String>> entrySet = mProjectionMap.entrySet();
            // The array is sized for every entry, so when "_count" is skipped the last slot stays
            // null; appendColumns skips null entries.
            String[] projection = new String[entrySet.size()];
            for (Map.Entry<String, String> entry : entrySet) {
                // Don't include the _count -> count mapping by default
                if (entry.getKey().equals("_count"))
                    continue;
                projection[i] = entry.getValue();
                i++;
            }

            return projection;
        }

        // A null projection turns into "*" in the single-table appendColumns.
        return null;    // Return null to return all data required
    }

    /**
     * Add a single string to the {@code GROUPBY} clause.
     * Warning: Do not pass untrusted (e.g. user input) data here or there will be SQL injections.
     *
     * @param column Column name to group by
     * @return This {@code Builder} (fluent interface)
     */
    public QueryUtils addGroupBy(String column) {
        // Uses the table set by setTableName; if none is set yet, the call below does nothing, so
        // set the table first.
        return addGroupBy(mLeftTableName, column);
    }

    /**
     * Add a single string to the {@code GROUPBY} clause.
     * Warning: Do not pass untrusted (e.g. user input) data here or there will be SQL injections.
     *
     * @param tableName Table that column comes from.
     * @param column    Column name to group by
     * @return This {@code Builder} (fluent interface)
     */
    public QueryUtils addGroupBy(String tableName, String column) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(column)) {
            if (mGroupBy.length() > 0) {
                mGroupBy.append(", ");
            }

            // Entries are table-qualified and joined with ", ", e.g. "docs.type, docs.status".
            mGroupBy.append(tableName).append(".").append(column);
        }

        return this;
    }

    /**
     * Add ORDER BY column to end of the sort column list in ascending order (ASC)
     */
    public QueryUtils addOrderBy(String column) {
        // As with addGroupBy, this is ignored until setTableName has been called.
        return addOrderBy(mLeftTableName, column, true);
    }

    /**
     * Add ORDER BY column with Sort direction param
     */
    public QueryUtils addOrderBy(String tableName, String column, boolean sortDirectionASC) {
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(column)) {
            if (mOrderBy.length() > 0) {
                mOrderBy.append(", ");
            }

            // A column that already names a direction is appended verbatim, without the table
            // prefix, and sortDirectionASC is ignored.
            if (column.contains("ASC") || column.contains("DESC")) {
                mOrderBy.append(column);
            } else {
                mOrderBy.append(tableName)
                        .append('.')
                        .append(column)
                        .append(sortDirectionASC ? " ASC" : " DESC");
            }
        }
        return this;
    }

    /**
     * Add ORDER BY column with Sort direction param
     */
    public QueryUtils addOrderBy(String column, boolean sortDirectionASC) {
        return addOrderBy(mLeftTableName, column, sortDirectionASC);
    }

    /**
     * Add a single selection to the selection
     *
     * @param columnName Column to select on
     * @param value      Value to use for the WHERE clause
     * @return This builder object
     */
    public QueryUtils addSelection(String columnName, String value) {
        // Conditions are joined with AND, so an existing selection becomes "existing AND col=?".
        if (mSelection.length() != 0) {
            mSelection.append(" AND ");
        }

        // The column name goes into the SQL text; only the value is bound through the placeholder.
        mSelection.append(columnName).append("=?");
        // Arguments must stay in the same order as the '?' placeholders in mSelection.
        // setSelection replaces the clause but keeps these arguments.
        mSelectionArgs.add(value);

        return this;
    }

    /**
     * builds a string query out
     */
    public String buildQueryString() {
        // A join is built only when the right table, both join columns and a non-empty right
        // projection are all set. Otherwise the right-hand settings are ignored and a single-table
        // query results.
        boolean usingJoin =
                !TextUtils.isEmpty(mRightTableName) &&
                        !TextUtils.isEmpty(mRightJoinColumn) &&
                        !TextUtils.isEmpty(mLeftJoinColumn) &&
                        mRightTableProjection != null &&
                        mRightTableProjection.length != 0;

        if (TextUtils.isEmpty(mLeftTableName)) {
            if (usingJoin) {
                throw new IllegalStateException("Left table name is not properly initialized.");
            } else {
                throw new IllegalStateException("Table name is not properly initialized.");
            }
        }

        if (usingJoin && TextUtils.isEmpty(mRightTableName)) {
            throw new IllegalStateException("Right table name is not properly initialized.");
        }

        // Check inputs for validity a little further
        if (TextUtils.isEmpty(mGroupBy) && !TextUtils.isEmpty(mHaving)) {
            throw new IllegalArgumentException("HAVING clauses are only permitted when using a groupBy clause");
        }

        // LIMIT must be "n" or "offset, n", e.g. "10" or "20, 10".
        if (!TextUtils.isEmpty(mLimit) && !sLimitPattern.matcher(mLimit).matches()) {
            throw new IllegalArgumentException("Invalid LIMIT clauses:" + mLimit);
        }

        StringBuilder query = new StringBuilder(100);

        query.append("SELECT ");
        if (mDistinct) {
            query.append("DISTINCT ");
        }

        // Columns
        String[] leftProjection = computeProjection(mLeftTableProjection);
        String[] rightProjection = computeProjection(mRightTableProjection);

        // In a join every column is table-qualified, so columns with the same name in both tables
        // can be told apart.
        if (usingJoin) {
            appendColumns(query, mLeftTableName, leftProjection);
            query.append(", ");
            appendColumns(query, mRightTableName, rightProjection);
        } else {
            // Single-table columns stay unqualified, which allows mapped expressions and aliases
            // through.
            appendColumns(query, leftProjection);
        }

        // FROM
        query.append("FROM ");
        query.append(mLeftTableName);

        if (usingJoin) {
            query.append(" LEFT JOIN ");
            query.append(mRightTableName);
            query.append(" ON ");
            query.append(mLeftTableName);
            query.append(".");
            query.append(mLeftJoinColumn);
            query.append("=");
            query.append(mRightTableName);
            query.append(".");
            query.append(mRightJoinColumn);
        }

        // WHERE
        appendClause(query, " WHERE ", getSelection());

        // GROUPBY
        appendClause(query, " GROUP BY ", mGroupBy.toString());

        // HAVING
        appendClause(query, " HAVING ", mHaving);

        // ORDERBY
        appendClause(query, " ORDER BY ", mOrderBy.toString());

        // LIMIT
        appendClause(query, " LIMIT ", mLimit);

        return query.toString();
    }

    /**
     * The selection clause
     */
    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    /**
     * Builds the query string and runs it with rawQuery() on the given database.
     *
     * @param db Database to query
     * @return A Cursor object, which is positioned before the first entry. Note that
     * {@link android.database.Cursor Cursors} are not synchronized, see the documentation for more details.
     * @see android.database.sqlite.SQLiteDatabase#rawQuery(String, String[])
     */
    public Cursor query(SQLiteDatabase db) {
        // The string is built at call time, so the IllegalStateException and
        // IllegalArgumentException checks in buildQueryString surface here.
        return db.rawQuery(buildQueryString(), getSelectionArgs());
    }

    /**
     * Set the {@code WHERE} portion of the query.
     * <p><em>OPTIONAL</em></p>
     * Replaces any existing selection. To modify the existing selection, use {@link #addSelection(String, String)}
     *
     * @param selection WHERE clause. Use '{@code ?}' for place holders
     * @return This builder object
     * @see #setSelectionArgs(String[])
     * @see #addSelection(String, String)
     */
    public QueryUtils setSelection(String selection) {
        // Null becomes an empty builder, so a later addSelection does not prepend " AND ".
        mSelection = new StringBuilder(TextUtils.isEmpty(selection) ? "" : selection);
        return this;
    }

    /**
     * Set the arguments used with a selection statement if the selection string contained '{@code ?}' as
     * place holders.
     *
     * @param selectionArgs Arguments to place in a selection string
     * @return This builder object
     * @see #setSelection(String)
     * @see #addSelection(String, String)
     */
    public QueryUtils setSelectionArgs(String[] selectionArgs) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and addSelection has to add
        // to this list.
        mSelectionArgs = selectionArgs != null
                ? new ArrayList<>(Arrays.asList(selectionArgs))
                : new ArrayList<String>();
        return this;
    }
    public QueryUtils setTableName(String mTableName) {
        this.mLeftTableName = mTableName;
        return this;
    }

    public QueryUtils setTableProjection(String[] mTableProjection) {
        this.mLeftTableProjection = mTableProjection;
        return this;
    }
}
