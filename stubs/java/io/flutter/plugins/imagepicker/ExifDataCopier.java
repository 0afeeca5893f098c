/*
 * Stand-in for the image resizer's Exif copier (not served here): copies the original's Exif tags
 * that are set into the scaled file, leaving the scaled size as it is.
 */
package io.flutter.plugins.imagepicker;

import android.media.ExifInterface;

import java.io.IOException;

public final class ExifDataCopier {
    private static final String[] TAGS = {
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_TIMESTAMP,
    };

    /** Saves the scaled file once the tags are copied. */
    public static void copyExif(ExifInterface original, ExifInterface scaled) throws IOException {
        for (String tag : TAGS) {
            String value = original.getAttribute(tag);
            if (value != null) {
                scaled.setAttribute(tag, value);
            }
        }
        scaled.saveAttributes();
    }
}
