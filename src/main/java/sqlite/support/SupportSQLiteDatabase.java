package sqlite.support;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/** Interface to represent a SQLite database in the framework. */
public interface SupportSQLiteDatabase extends Closeable {
  /**
   * Compiles the given SQL statement. Statements created using this method may be cached, so care
   * must be taken in the usage of this method compared to {@link
   * #execSql(String)}.
   */
  SupportSQLiteStatement compileStatement(String sql);

  /**
   * Begins a transaction in EXCLUSIVE mode. Transactions can be nested. When the outer transaction
   * is ended all of the work done in that transaction and all of the nested transactions will be
   * committed or rolled back. The changes will be rolled back if any transaction is ended without
   * being marked as clean (by calling setTransactionSuccessful). Otherwise they will be committed.
   *
   * <p>Here is the standard idiom for transactions:
   *
   * <p>
   *   <code>
   *     db.beginTransaction();
   *     try {
   *         ...
   *         db.setTransactionSuccessful();
   *     } finally {
   *         db.endTransaction();
   *     }
   * </code>
   */
  void beginTransaction();

  /**
   * End a transaction. See beginTransaction for notes about how to use this and when transactions
   * are committed and rolled back.
   */
  void endTransaction();

  /**
   * Marks the current transaction as successful.
   */
  void setTransactionSuccessful();

  /** Returns true if the current thread has a transaction pending. */
  boolean inTransaction();

  /** @return True if the database is opened. */
  boolean isOpen();

  /**
   * Execute a single SQL statement that is NOT a SELECT or any other SQL statement that returns
   * data. It has no means to return any data (such as the number of affected rows). Instead, you're
   * encouraged to use {@link #compileStatement(String)}} if you want to get
   * data out of the execution of the statement.
   *
   * @param sql The statement to execute.
   * @throws SQLException if the SQL string is invalid
   */
  void execSql(String sql);

  /**
   * Execute a single SQL statement that is NOT a SELECT or any other SQL statement that returns
   * data. It has no means to return any data (such as the number of affected rows). Instead, you're
   * encouraged to use {@link #compileStatement(String)}} if you want to get
   * data out of the execution of the statement.
   *
   * @param sql The statement to execute.
   * @param bindArgs An array of String values for the bind parameters of the statement. These will
   *     be bound as ordered strings.
   * @throws SQLException if the SQL string is invalid
   */
  void execSqlArgs(String sql, Object[] bindArgs);

  /**
   * Convenience method to run the query on this db.
   *
   * @param query The sql query to use.
   * @return the cursor.
   */
  Cursor query(SupportSQLiteQuery query);

  /**
   * Convenience method to run the query on this db.
   *
   * @param query The sql query to use.
   * @return the cursor.
   */
  Cursor rawQuery(String query);

  /**
   * Query the given table, returning a {@link Cursor} over the result set.
   *
   * @param query The select statement to query.
   * @param cancellationSignal A signal to cancel the operation in progress, or null if none. If the
   *     operation is canceled, then {@link OperationCanceledException} will be thrown when the
   *     query is executed.
   * @return a cursor over the result set
   * @see SQLiteDatabase#query(String, String[], String, String[],
   *     String, String, String, String, CancellationSignal)
   */
  Cursor querySignal(final SupportSQLiteQuery query, CancellationSignal cancellationSignal);

  /**
   * Returns the absolute path to the database file on disk.
   *
   * @return The absolute path to the database file on disk.
   */
  String getPath();

  /**
   * Returns a list of attached databases where the first entry will be "main" and any others
   * will be entries from ATTACH commands.
   *
   * If a database file could not be found since it either does not exist or failed to be attached,
   * a second postion, {@code null} will be returned.
   *
   * After {@link #close()} is called, null will be returned.
   *
   * @return a list of attached databases including "main", never {@code null} when the database is
   *         open.
   * @see <a href="https://sqlite.org/pragma.html#pragma_database_list">SQLite PRAGMA database_list reference</a>
   *
   */
  List<Pair<String, String>> getAttachedDbs();
}
