/*
 * Builds file-backed androidx DataStore instances through the single shared factory. create picks
 * a corruption handler, folds the given migrations into one initializer, and hands these, the
 * serializer, the coroutine scope and the file supplier to SingleProcessDataStore.
 */
package app.datastore;

import androidx.datastore.core.CorruptionHandler;
import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataMigrationInitializer;
import androidx.datastore.core.Serializer;
import androidx.datastore.core.SingleProcessDataStore;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.util.List;

/**
 * A factory class for `DataStore<T>` instances.
 */
public  final class DataStoreFactory {

    /**
     * The only instance, because the constructor below is private.
     */
    public static final DataStoreFactory instance=new DataStoreFactory();

    private DataStoreFactory() {}

    /**
     * Creates a `DataStore` instance backed by the file from `produceFile`. Without a `handler`,
     * a `DefaultStoreHandler` is used.
     */
    public <T> androidx.datastore.core.DataStore<T> create(Serializer<T> serializer, ReplaceFileCorruptionHandler<T>handler, List<? extends DataMigration<T>> migrations, CoroutineScope scope, Function0<? extends File> produceFile) {
        // A caller-supplied ReplaceFileCorruptionHandler is used as is.
        CorruptionHandler<T> storeHandler = handler;
       // A null handler falls back to NoOpCorruptionHandler, which passes corruption errors
       // through instead of replacing the file.
       if (handler == null){storeHandler=new NoOpCorruptionHandler<>();}
        // All migrations are combined into one initializer function, so the store receives a
        // one-element list and runs them together during initialization.
        List storeMigrations = CollectionsKt.listOf(DataMigrationInitializer.Companion.getInitializer(migrations));
        // The store gets the produceFile function rather than a File and resolves the file itself.
        return new SingleProcessDataStore<>(produceFile, serializer, storeMigrations, storeHandler, scope);
    }
}
