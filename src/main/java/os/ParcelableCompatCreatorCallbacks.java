/*
 * Callbacks that a Parcelable creator delegates to: building an object from a parcel with a given
 * class loader, and allocating a typed array of a given size.
 */
package os;

import android.os.Parcel;

public interface ParcelableCompatCreatorCallbacks<T> {
    T createFromParcel(Parcel in, ClassLoader loader);
    T[] newArray(int size);
}
