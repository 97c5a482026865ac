/*
 * Wraps ORMLite DAO calls for any entity class behind one generic helper. Every public method
 * builds a small DaoWork callback and hands it to withDao. withDao looks up the DAO from the
 * application's open helper, runs the callback and turns any exception into a logged fallback
 * value. Conditions arrive either as a map or as column/value argument pairs, which pairs() folds
 * into an ordered map. applyWhere turns those conditions into the AND-joined WHERE clause that
 * select, update and delete share. The entity class comes from an explicit Class argument or, for
 * object-based calls, from the object's runtime class.
 */
package com.yixia.videoeditor.commom.db;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Small access layer over the app's ORMLite database. Each call runs one statement through the DAO
 * of the given entity class, taken from the app's shared ORMLite open helper
 * ({@link VideoApplication#getOrmHelper()}); an instance holds no state and may be kept or thrown
 * away freely.
 * <p>
 * Conditions are column/value pairs joined with AND; every value is bound as a statement argument.
 * Errors are logged and reported through the return value: null (single row and lists), -1
 * (counts of changed rows) or 0 (counts of rows).
 */
public class DbHelper<T> {

    /**
     * Callback that withDao runs once with the entity's DAO. Its return value becomes the caller's
     * result, and any exception it throws is replaced by withDao's fallback value.
     */
    private interface DaoWork<E, R> {
        R run(Dao<E, Object> dao) throws Exception;
    }

    public DbHelper() {
    }

    /**
     * Central runner. A null class returns onError without touching the database, because there is
     * no DAO to look up. Catching Exception also catches runtime failures from the callback, such
     * as an unknown column name, so no public method of this class throws. The unchecked cast
     * fixes the id type to Object, since no caller here needs the real id type.
     */
    @SuppressWarnings("unchecked")
    private static <E, R> R withDao(Class<E> clazz, R onError, DaoWork<E, R> work) {
        if (clazz == null) {
            return onError;
        }
        try {
            OrmLiteSqliteOpenHelper helper = VideoApplication.getOrmHelper();
            Dao<E, Object> dao = (Dao<E, Object>) helper.getDao(clazz);
            return work.run(dao);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
            return onError;
        }
    }

    /**
     * Runtime class of the object, or null for a null object, which makes withDao return its error
     * value. A subclass instance yields the subclass, so that subclass's DAO is the one looked up.
     */
    @SuppressWarnings("unchecked")
    private static <E> Class<E> classOf(E object) {
        return object == null ? null : (Class<E>) object.getClass();
    }

    /**
     * Folds alternating column, value arguments into a map that keeps their order. A trailing
     * column without a value is dropped, because the loop needs both i and i + 1: ("a", 1, "b")
     * gives {a=1}. A repeated column keeps only its last value, and a null column becomes the key
     * "null" through String.valueOf.
     */
    private static Map<String, Object> pairs(Object... columnsAndValues) {
        Map<String, Object> where = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
            where.put(String.valueOf(columnsAndValues[i]), columnsAndValues[i + 1]);
        }
        return where;
    }

    /** Adds "column = ?" for every entry, joined with AND; a null value becomes "IS NULL". */
    private static <E> void applyWhere(Where<E, Object> where, Map<String, Object> conditions) throws SQLException {
        int clauses = 0;
        for (Map.Entry<String, Object> entry : conditions.entrySet()) {
            // A column never matches "= NULL" in SQL, so a null value becomes IS NULL instead of a
            // bound null argument.
            if (entry.getValue() == null) {
                where.isNull(entry.getKey());
            } else {
                where.eq(entry.getKey(), new SelectArg(entry.getValue()));
            }
            clauses++;
        }
        // Where.and(n) joins the last n clauses into one AND. A single clause needs no joining and
        // is left as it is. For {a=1, b=null} the clause reads a = ? AND b IS NULL.
        if (clauses > 1) {
            where.and(clauses);
        }
    }

    /**
     * Query builder that gets a WHERE clause only for a non-empty map. Null or empty conditions
     * leave the query unrestricted, so it selects every row.
     */
    private static <E> QueryBuilder<E, Object> select(Dao<E, Object> dao, Map<String, Object> conditions) throws SQLException {
        QueryBuilder<E, Object> builder = dao.queryBuilder();
        if (conditions != null && !conditions.isEmpty()) {
            applyWhere(builder.where(), conditions);
        }
        return builder;
    }

    /** Column name of the entity's id field, or null when the entity has none. */
    private static String idColumn(Dao<?, ?> dao) {
        // Only BaseDaoImpl exposes the table info. A DAO of any other kind reports no id column,
        // so lists asked to order by id stay unordered.
        if (dao instanceof BaseDaoImpl) {
            FieldType idField = ((BaseDaoImpl<?, ?>) dao).getTableInfo().getIdField();
            if (idField != null) {
                return idField.getColumnName();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- insert / update

    /** Inserts one row. Returns the number of rows inserted, or -1 on error. */
    public int create(final T object) {
        // The class is taken from the object, so a null object yields -1 without any lookup.
        return withDao(DbHelper.<T>classOf(object), -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                return dao.create(object);
            }
        });
    }

    /** Inserts all rows in one transaction. */
    public void createBatch(final List<T> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        // The first element decides which DAO is used, so a null first element makes classOf
        // return null and nothing is inserted. Errors are only logged, and the caller gets no sign
        // of them.
        withDao(DbHelper.<T>classOf(objects.get(0)), null, new DaoWork<T, Void>() {
            @Override
            public Void run(final Dao<T, Object> dao) throws Exception {
                // A failure in any insert leaves the batch as an exception, which withDao catches
                // and logs.
                return dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T object : objects) {
                            // Null elements after the first are skipped rather than failing the
                            // whole batch.
                            if (object != null) {
                                dao.create(object);
                            }
                        }
                        return null;
                    }
                });
            }
        });
    }

    /** Updates the row with the object's id, or inserts it when there is none. Returns the rows changed, -1 on error. */
    public int createOrUpdate(final T object) {
        return withDao(DbHelper.<T>classOf(object), -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                // getNumLinesChanged gives the rows affected by whichever of insert or update
                // ORMLite chose.
                return dao.createOrUpdate(object).getNumLinesChanged();
            }
        });
    }

    /** Updates the row with the object's id. Returns the number of rows updated, or -1 on error. */
    public int update(final T object) {
        return withDao(DbHelper.<T>classOf(object), -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                return dao.update(object);
            }
        });
    }

    /**
     * Sets the given column values on every row where whereColumn equals whereValue. Returns the number
     * of rows updated, or -1 on error.
     */
    public int update(Class<T> clazz, final Map<String, Object> values, final String whereColumn, final Object whereValue) {
        // An update with no columns to change returns 0 before any DAO lookup.
        if (values == null || values.isEmpty()) {
            return 0;
        }
        return withDao(clazz, -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                UpdateBuilder<T, Object> builder = dao.updateBuilder();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    // Non-null values are bound as SelectArg arguments, and a null value is passed
                    // through unwrapped.
                    builder.updateColumnValue(entry.getKey(),
                            entry.getValue() == null ? null : new SelectArg(entry.getValue()));
                }
                // The single condition goes through pairs and applyWhere, so a null whereValue
                // updates the rows where that column IS NULL.
                applyWhere(builder.where(), pairs(whereColumn, whereValue));
                return builder.update();
            }
        });
    }

    // ---------------------------------------------------------------- delete

    /** Deletes the row with the object's id. Returns the number of rows deleted, or -1 on error. */
    public int remove(final T object) {
        return withDao(DbHelper.<T>classOf(object), -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                return dao.delete(object);
            }
        });
    }

    /** Deletes the rows of the given objects (by id). Returns the number of rows deleted, or -1 on error. */
    public int remove(Class<T> clazz, final Collection<T> objects) {
        // A null or empty collection returns 0 without a lookup.
        if (objects == null || objects.isEmpty()) {
            return 0;
        }
        return withDao(clazz, -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                return dao.delete(objects);
            }
        });
    }

    /** Deletes every row matching all conditions. Returns the number of rows deleted, or -1 on error. */
    public int remove(Class<T> clazz, final Map<String, Object> conditions) {
        return withDao(clazz, -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                DeleteBuilder<T, Object> builder = dao.deleteBuilder();
                // With null or empty conditions there is no WHERE clause, so every row of the
                // table is deleted.
                if (conditions != null && !conditions.isEmpty()) {
                    applyWhere(builder.where(), conditions);
                }
                return builder.delete();
            }
        });
    }

    /**
     * One column/value pair; a null value matches the rows where the column IS NULL.
     */
    public int remove(Class<T> clazz, String column, Object value) {
        return remove(clazz, pairs(column, value));
    }

    /**
     * Two pairs, joined with AND by applyWhere.
     */
    public int remove(Class<T> clazz, String column1, Object value1, String column2, Object value2) {
        return remove(clazz, pairs(column1, value1, column2, value2));
    }

    /** Deletes every row of the entity's table. Returns the number of rows deleted, or -1 on error. */
    public int clear(final Class<T> clazz) {
        return withDao(clazz, -1, new DaoWork<T, Integer>() {
            @Override
            public Integer run(Dao<T, Object> dao) throws SQLException {
                // clearTable empties the table through the DAO's connection source, and its count
                // is returned as the caller's result.
                return TableUtils.clearTable(dao.getConnectionSource(), clazz);
            }
        });
    }

    // ---------------------------------------------------------------- single row

    /** First row matching all conditions, or null when none matches or on error. */
    public T query(Class<T> clazz, final Map<String, Object> conditions) {
        return withDao(clazz, null, new DaoWork<T, T>() {
            @Override
            public T run(Dao<T, Object> dao) throws SQLException {
                // queryForFirst returns the first row of the query, or null. There is no order
                // clause, so which matching row comes first is left to the database.
                return select(dao, conditions).queryForFirst();
            }
        });
    }

    /**
     * One column/value pair, passed through pairs to the map form.
     */
    public T query(Class<T> clazz, String column, Object value) {
        return query(clazz, pairs(column, value));
    }

    public T query(Class<T> clazz, String column1, Object value1, String column2, Object value2) {
        return query(clazz, pairs(column1, value1, column2, value2));
    }

    // ---------------------------------------------------------------- lists

    /**
     * Rows matching all conditions (none: every row), ordered by orderColumn when given (or by the
     * id column when orderById), at most limit rows when limit is above 0. Null on error.
     */
    private List<T> list(Class<T> clazz, final Map<String, Object> conditions, final String orderColumn,
                         final boolean orderById, final boolean ascending, final long limit) {
        return withDao(clazz, null, new DaoWork<T, List<T>>() {
            @Override
            public List<T> run(Dao<T, Object> dao) throws SQLException {
                QueryBuilder<T, Object> builder = select(dao, conditions);
                // orderById wins over orderColumn. When it is set, the id column is used, and that
                // may be null for an entity without one, which leaves the rows unordered.
                String order = orderById ? idColumn(dao) : orderColumn;
                if (order != null) {
                    builder.orderBy(order, ascending);
                }
                // A limit of 0 or below means no limit, which is why the unlimited overloads pass
                // 0.
                if (limit > 0) {
                    builder.limit(limit);
                }
                // The rows are copied into a new ArrayList that callers may change without
                // touching the list ORMLite returned.
                return new ArrayList<T>(builder.query());
            }
        });
    }

    /**
     * Every row, with no conditions, order or limit.
     */
    public List<T> queryForAll(Class<T> clazz) {
        return list(clazz, null, null, false, true, 0);
    }

    public List<T> queryForAll(Class<T> clazz, Map<String, Object> conditions) {
        return list(clazz, conditions, null, false, true, 0);
    }

    public List<T> queryForAll(Class<T> clazz, String column, Object value) {
        return list(clazz, pairs(column, value), null, false, true, 0);
    }

    /** Rows matching all conditions, ordered by orderColumn. */
    public List<T> queryForAll(Class<T> clazz, Map<String, Object> conditions, String orderColumn, boolean ascending) {
        return list(clazz, conditions, orderColumn, false, ascending, 0);
    }

    /**
     * At most limit rows matching all conditions, in insertion (id) order: ascending false gives the
     * newest rows first.
     */
    public List<T> queryForAll(Class<T> clazz, Map<String, Object> conditions, long limit, boolean ascending) {
        // Passes orderById, so the rows are sorted by the id column and never by a named column.
        return list(clazz, conditions, null, true, ascending, limit);
    }

    /** The first limit rows matching all conditions. */
    public List<T> queryForAllLimit(Class<T> clazz, Map<String, Object> conditions, long limit) {
        // No order clause, so which limit rows come back is up to the database.
        return list(clazz, conditions, null, false, true, limit);
    }

    /** Every row, ordered by orderColumn. */
    public List<T> queryForAllOrderby(Class<T> clazz, String orderColumn, boolean ascending) {
        return list(clazz, null, orderColumn, false, ascending, 0);
    }

    /** Rows where column equals value, ordered by orderColumn. */
    public List<T> queryForAllOrderby(Class<T> clazz, String column, Object value, String orderColumn,
                                      boolean ascending) {
        return list(clazz, pairs(column, value), orderColumn, false, ascending, 0);
    }

    /** At most limit rows where column equals value, ordered by orderColumn. */
    public List<T> queryForAllOrderby(Class<T> clazz, String column, Object value, String orderColumn,
                                      boolean ascending, long limit) {
        return list(clazz, pairs(column, value), orderColumn, false, ascending, limit);
    }

    // ---------------------------------------------------------------- counts

    /** Number of rows in the entity's table, 0 on error. */
    public long count(Class<T> clazz) {
        return withDao(clazz, 0L, new DaoWork<T, Long>() {
            @Override
            public Long run(Dao<T, Object> dao) throws SQLException {
                // countOf with no arguments counts every row of the table.
                return dao.countOf();
            }
        });
    }

    /** Number of rows matching all conditions, 0 on error. */
    public long queryForCount(Class<T> clazz, final Map<String, Object> conditions) {
        return withDao(clazz, 0L, new DaoWork<T, Long>() {
            @Override
            public Long run(Dao<T, Object> dao) throws SQLException {
                QueryBuilder<T, Object> builder = select(dao, conditions);
                // setCountOf turns the select into a COUNT query with the same WHERE clause, and
                // countOf(prepared) reads that single number. Null conditions count every row.
                builder.setCountOf(true);
                return dao.countOf(builder.prepare());
            }
        });
    }
}
