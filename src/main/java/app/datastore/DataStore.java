package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

/**
 * A `DataStore<T>` that is responsible for managing changes to an instance of T as well as exposing
 * the data to clients via the `getData()` method.
 */
public interface DataStore<T> {
    /**
     * Provides access to the stored data.
     */
    Flow<T> getData() ;

    /**
     * Updates the data. The `transform` across the current data produces the
     * updated data to be saved.
     *
     * @param transform The function to apply across the current `T` instance.
     */
    Object updateData(Function2<? super T, ? super Continuation<? super T>, ?> transform, Continuation<? super T> continuation) ;
}
