/*
 * Converts ParcelItem objects to and from bytes by marshalling a pooled Parcel, and carries those
 * bytes as a ByteStringCodec string or an Intent byte-array extra. Each method obtains its own
 * Parcel and recycles it before returning.
 */
package app.truco.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import codec.ByteStringCodec;
import common.Checks;

public final class ParcelUtils {

    public static <T extends ParcelItem> T fromBytes(byte[] bytes, Parcelable.Creator<T> creator) {
        Checks.checkNotNull(creator);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start so that createFromParcel reads the unmarshalled data from the first
        // byte.
        parcel.setDataPosition(0);
        T t = creator.createFromParcel(parcel);
        parcel.recycle();
        return t;
    }

    public static <T extends ParcelItem> T fromEncodedString(String string, Parcelable.Creator<T> creator) {
        return fromBytes(ByteStringCodec.decode(string), creator);
    }

    public static <T extends ParcelItem> byte[] toBytes(T item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * The extra holds marshalled bytes, so a reader rebuilds the item with fromBytes and the same
     * Creator.
     */
    public static <T extends ParcelItem> void putInIntent(T item, Intent intent, String key) {
        byte[] data = toBytes(item);
        intent.putExtra(key, data);
    }

    public static <T extends ParcelItem> String encodeToString(T item) {
        return ByteStringCodec.encode(toBytes(item));
    }
}
