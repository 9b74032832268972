/*
 * Writes tagged fields into a Parcel, each led by an int header that holds a property id in the
 * low 16 bits and a size in the high 16 bits. Fixed-size values write their size directly, 4 or 8
 * bytes. Variable-size values write 0xffff as the size, then a placeholder int, then their data,
 * and then go back to patch the placeholder with the real byte count. A null value writes a
 * zero-size header when nullable and nothing at all otherwise. An object is framed by
 * beginObjectHeader and finishObjectHeader, and the index returned by the first must be passed to
 * the second after all fields are written.
 */
package util.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeParcelWriter
{
    /**
     * Opens an object frame under a fixed id; keep the returned index for finishObjectHeader.
     */
    public static int beginObjectHeader(Parcel out) {
        return beginHeader(out, 20293);
    }

    public static void finishObjectHeader(Parcel out, int startIndex) {
        finishHeader(out, startIndex);
    }

    public static void writeBoolean(Parcel parcel, int propertyId, boolean input) {
        // Booleans are written as a full 4-byte int, 1 or 0.
        writeHeader(parcel, propertyId, 4);
        parcel.writeInt(input ? 1 : 0);
    }

    public static void writeBooleanObject(Parcel parcel, int propertyId, Boolean input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                // A nullable null leaves a header with size 0 and no data, while a non-nullable
                // null leaves the field out entirely.
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            writeHeader(parcel, propertyId, 4);
            parcel.writeInt(input ? 1 : 0);
        }
    }

    public static void writeBundle(Parcel parcel, int propertyId, Bundle input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            // The Bundle's size is unknown before it is written, so it is framed with beginHeader
            // and finishHeader.
            int header = beginHeader(parcel, propertyId);
            parcel.writeBundle(input);
            finishHeader(parcel, header);
        }
    }

    public static void writeDoubleObject(Parcel parcel, int propertyId, Double input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }

        } else {
            writeHeader(parcel, propertyId, 8);
            parcel.writeDouble(input);
        }
    }

    public static void writeFloatObject(Parcel parcel, int propertyId, Float input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            writeHeader(parcel, propertyId, 4);
            parcel.writeFloat(input);
        }
    }

    public static void writeIBinder(Parcel parcel, int propertyId, IBinder input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            // The binder is written inside a length frame like the other variable-size fields.
            parcel.writeStrongBinder(input);
            finishHeader(parcel, header);
        }
    }

    public static void writeInt(Parcel parcel, int propertyId, int input) {
        writeHeader(parcel, propertyId, 4);
        parcel.writeInt(input);
    }

    public static void writeIntArray(Parcel parcel, int propertyId, int[] input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            parcel.writeIntArray(input);
            finishHeader(parcel, header);
        }
    }

    public static void writeLong(Parcel parcel, int propertyId, long input) {
        writeHeader(parcel, propertyId, 8);
        parcel.writeLong(input);
    }

    public static void writeLongObject(Parcel parcel, int propertyId, Long input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            writeHeader(parcel, propertyId, 8);
            parcel.writeLong(input);
        }
    }

    public static void writeParcelable(Parcel parcel, int propertyId, Parcelable input, int flags, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            input.writeToParcel(parcel, flags);
            finishHeader(parcel, header);
        }
    }

    public static void writeString(Parcel parcel, int propertyId, String input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            parcel.writeString(input);
            finishHeader(parcel, header);
        }
    }

    public static void writeStringList(Parcel parcel, int propertyId, List<String> input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            parcel.writeStringList(input);
            finishHeader(parcel, header);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int propertyId, T[] input, int flags, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            int length = input.length;
            // The element count comes first, and each element follows as a 0 for null or as a
            // size-prefixed parcelable.
            parcel.writeInt(length);
            for (int i = 0; i < length; ++i) {
                T element = input[i];
                // A null element takes a single 0 int and no data.
                if (element == null) {
                    parcel.writeInt(0);
                } else {
                    writeParcelableInternal(parcel, element, flags);
                }
            }
            finishHeader(parcel, header);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int propertyId, List<T> input, boolean isNullable) {
        if (input == null) {
            if (isNullable) {
                writeHeader(parcel, propertyId, 0);
            }
        } else {
            int header = beginHeader(parcel, propertyId);
            int length = input.size();
            parcel.writeInt(length);
            for (int i = 0; i < length; ++i) {
                T element = input.get(i);
                if (element == null) {
                    parcel.writeInt(0);
                } else {
                    // Elements are always written with flags 0, as this method takes no flags
                    // parameter.
                    writeParcelableInternal(parcel, element, 0);
                }
            }
            finishHeader(parcel, header);
        }
    }

    // Writes the id with a 0xffff size marker and a length placeholder; returns where the data starts
    private static int beginHeader(Parcel parcel, int propertyId) {
        // Example: propertyId 5 gives 0xffff0005; the next 0 is the placeholder that finishHeader
        // overwrites, and the returned position lies just past it.
        parcel.writeInt(propertyId | 0xffff0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    // Goes back to the length placeholder and fills in the size of the written data
    private static void finishHeader(Parcel parcel, int startIndex) {
        int dataEnd = parcel.dataPosition();
        int length = dataEnd - startIndex;
        // Example: a header begun at 0 returns 8; after 12 data bytes dataEnd is 20, so 12 is
        // written at 4 and the position goes back to 20.
        parcel.setDataPosition(startIndex - 4);
        parcel.writeInt(length);
        parcel.setDataPosition(dataEnd);
    }

    // Packs the property id into the low 16 bits and the size into the high 16 bits
    private static void writeHeader(Parcel parcel, int propertyId, int input) {
        // Example: propertyId 3 with size 4 gives 0x00040003; the id must fit in 16 bits, and a
        // size of 0xffff would read as a length-prefixed field.
        parcel.writeInt(propertyId | input << 16);
    }

    // The placeholder written before the element is replaced by the element's size afterwards
    private static <T extends Parcelable> void writeParcelableInternal(Parcel parcel, T input, int flags) {
        int sizePosition = parcel.dataPosition();
        // Placeholder that is later overwritten with the element's byte count.
        parcel.writeInt(1);
        int startPosition = parcel.dataPosition();
        input.writeToParcel(parcel, flags);
        int endPosition = parcel.dataPosition();
        parcel.setDataPosition(sizePosition);
        // The stored size counts only the element's data, not this int.
        parcel.writeInt(endPosition - startPosition);
        parcel.setDataPosition(endPosition);
    }
}
