package app.truco.parcel;

import android.os.Parcelable;

/**
 * A Parcelable that ParcelUtils can turn into bytes, a string or an intent extra.
 */
public interface ParcelItem extends Parcelable {

}
