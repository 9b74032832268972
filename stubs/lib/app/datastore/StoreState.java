// Stand-in for androidx.datastore.core.State (datastore-core 1.0.0), which is package-private in
// the library, so the copies app/datastore/FinalFailure and ReadFailure cannot extend it: only the
// constructor they call (the library's takes a kotlin DefaultConstructorMarker, passed as null).
package app.datastore;

abstract class StoreState<T> {
    StoreState(Object unusedMarker) {
    }
}
