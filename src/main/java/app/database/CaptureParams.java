/*
 * Declares a closeable database handle that runs queries returning cursors, optionally with a
 * CancellationSignal, executes raw SQL, compiles statements and reports its path, open state and
 * attached databases. Transactions are handled through the begin, mark-successful and end calls.
 */
package app.database;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface CaptureParams extends Closeable {
    Cursor query(SupportQuery query);

    void setTransactionSuccessful();

    void endTransaction();

    Cursor query(SupportQuery query, CancellationSignal signal);

    boolean isOpen();

    String getPath();

    List<Pair<String, String>> getAttachedDbs();

    void beginTransaction();

    boolean inTransaction();

    Cursor rawQuery(String query);

    void execSQL(String sql) throws SQLException;

    SupportStatement compileStatement(String sql);
}
