/*
 * Returns a new ParcelableCompatCreatorHoneycombMR2 built from the given callbacks, typed as a
 * Parcelable.Creator.
 */
package os;

import android.os.Parcelable;

class ParcelableCompatCreatorHoneycombMR2Stub {
    static <T> Parcelable.Creator<T> instantiate(ParcelableCompatCreatorCallbacks<T> callbacks) {
        return new ParcelableCompatCreatorHoneycombMR2<T>(callbacks);
    }
}
