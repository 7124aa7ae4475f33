/*
 * Round-trips a small ParcelItem through each carrier ParcelUtils offers: raw bytes, an encoded
 * string and a byte-array intent extra. It also checks that decoding without a Creator is refused
 * with NullPointerException.
 */
package app.truco.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelUtilsTest {

    /** A caller's item, as the app's own code would write one. */
    static class Score implements ParcelItem {
        final String name;
        final int points;

        Score(String name, int points) {
            this.name = name;
            this.points = points;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name, then points; createFromParcel must read them back in this same order,
         * because a Parcel stores no field names.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(points);
        }

        static final Parcelable.Creator<Score> CREATOR = new Parcelable.Creator<Score>() {
            @Override
            public Score createFromParcel(Parcel source) {
                return new Score(source.readString(), source.readInt());
            }

            @Override
            public Score[] newArray(int size) {
                return new Score[size];
            }
        };
    }

    /**
     * Compares the two objects field by field, because Score defines no equals and a decoded copy
     * is always a different object.
     */
    private static void assertSame(Score expected, Score actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.points, actual.points);
    }

    @Test
    public void itemComesBackFromBytesStringAndIntent() {
        Score score = new Score("ana", 12);

        assertSame(score, ParcelUtils.fromBytes(ParcelUtils.toBytes(score), Score.CREATOR));
        assertSame(score, ParcelUtils.fromEncodedString(ParcelUtils.encodeToString(score), Score.CREATOR));

        Intent intent = new Intent();
        ParcelUtils.putInIntent(score, intent, "score");
        // putInIntent stores the bytes under the given key, so they come back through
        // getByteArrayExtra.
        assertSame(score, ParcelUtils.fromBytes(intent.getByteArrayExtra("score"), Score.CREATOR));
    }

    @Test
    public void nullCreatorIsRefused() {
        byte[] bytes = ParcelUtils.toBytes(new Score("ana", 12));

        // The bytes here are valid and only the Creator is null, so the exception can come only
        // from the missing Creator.
        assertThrows(NullPointerException.class, () -> ParcelUtils.fromBytes(bytes, null));
    }
}
