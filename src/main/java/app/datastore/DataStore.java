package app.datastore;

import app.coroutines.ResultCallback;
import app.functions.BinaryFunction;
import app.stream.DataStream;

/**
 * A `DataStore<T>` that is responsible for managing changes to an instance of T as well as exposing
 * the data to clients via the `getData()` method.
 */
public interface DataStore<T> {
    /**
     * Provides access to the stored data.
     */
    DataStream<T> getData() ;

    /**
     * Updates the data. The `transform` across the current data produces the
     * updated data to be saved.
     *
     * @param transform The function to apply across the current `T` instance.
     */
    Object updateData(BinaryFunction<? super T, ? super ResultCallback<? super T>, ?> transform, ResultCallback<? super T> continuation) ;
}
