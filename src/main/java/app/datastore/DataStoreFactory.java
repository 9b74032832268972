package app.datastore;

import app.collections.Lists;
import app.functions.Producer;
import app.handlers.DefaultStoreHandler;
import app.handlers.FileStoreHandler;
import app.scope.ExecutionScope;

import java.io.File;
import java.util.List;

/**
 * A factory class for `DataStore<T>` instances.
 */
public  final class DataStoreFactory {

    /**
     * Single shared factory; the private constructor keeps this the only instance.
     */
    public static final DataStoreFactory instance=new DataStoreFactory();

    private DataStoreFactory() {}

    /**
     * Creates a `DataStore` instance backed by the file from `produceFile`. Without a `handler`,
     * a `DefaultStoreHandler` is used.
     */
    public <T> DataStore<T> create(Serializer<T> serializer, FileStoreHandler<T>handler, List<? extends Migration<T>> migrations, ExecutionScope scope, Producer<? extends File> produceFile) {
        // A caller-supplied handler is kept as is; only a null handler is replaced.
        StoreHandler<T> storeHandler = handler;
       if (handler == null){storeHandler=new DefaultStoreHandler<>();}
        // Migrations go through one initializer, so the store receives a single-element list
        // rather than the caller's list.
        List storeMigrations = Lists.of(MigrationInitializer.Companion.forMigrations(migrations));
        // The file producer is passed on uncalled, so the file is resolved by the store, not here.
        return new FileDataStore<>(produceFile, serializer, storeMigrations, storeHandler, scope);
    }
}
