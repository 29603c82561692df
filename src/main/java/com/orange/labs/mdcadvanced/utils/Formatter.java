/*
 * Turns dates, durations, data volumes and dp sizes into display strings using the context's
 * resources. Volume formatting takes two steps: getVolumes picks a string resource by size band,
 * then getVolume divides the byte count by the matching power of 1000 and fills either the short
 * or the full variant of that resource. The short month names and the screen density are read once
 * in the constructor, while date patterns are looked up again on every call.
 */
package com.orange.labs.mdcadvanced.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;

import com.orange.labs.mdcadvanced.R;
import com.orange.labs.mdcadvanced.model.Constants;

import java.util.Calendar;
import java.util.Date;

public class Formatter {

    Context mContext;
    /**
     * Short month names indexed by Calendar.MONTH, which is 0-based (January is 0).
     */
    TypedArray mMonthsShort;
    /**
     * Display density in pixels per dp, used by dipToPixels.
     */
    float mDipToPixelRatio;

    public CharSequence getDateTime(Date date) {
        return DateFormat.format(mContext.getResources().getString(R.string.date_time_format), date);
    }

    public CharSequence getDateTime(long time) {
        return DateFormat.format(mContext.getResources().getString(R.string.date_time_format), new Date(time));
    }

    public CharSequence getDate(Calendar date) {
        return DateFormat.format(mContext.getResources().getString(R.string.date_format), date);
    }

    public CharSequence format(int id, long time) {
        return DateFormat.format(mContext.getResources().getString(id), new Date(time));
    }

    /**
     * Whole minutes come from truncating division. Below 120 minutes the value stays in minutes,
     * below 2880 (two days) it switches to hours, else to days, each count truncated: 90 minutes
     * stays 90 minutes, 150 gives 2 hours, 3000 gives 2 days.
     */
    public String getDuration(long durationInMillis) {
        long nbMinutes = durationInMillis / 60000;
        return nbMinutes < 2 * 60 ? string(R.string.duration_mins, nbMinutes) :
                nbMinutes < 2 * 24 * 60 ? string(R.string.duration_hours, nbMinutes / 60) :
                                        string(R.string.duration_days, nbMinutes / (24 * 60));
    }

    /**
     * Fills the date_short pattern with the day of month and the month name from mMonthsShort; for
     * 5 March the arguments are 5 and entry 2 of the array.
     */
    public CharSequence getShortDate(Calendar date) {
        // want 3 letters for a month
        return string(R.string.date_short, date.get(Calendar.DAY_OF_MONTH), mMonthsShort.getString(date.get(Calendar.MONTH)));
    }

    public CharSequence getShortDateWithYear(Calendar date) {
        // want 3 letters for a month
        return string(R.string.date_short_w_year, date.get(Calendar.DAY_OF_MONTH), mMonthsShort.getString(date.get(Calendar.MONTH)),
                date.get(Calendar.YEAR));
    }

    /**
     * The getShortDate methods depend on mMonthsShort being loaded here, and dipToPixels depends
     * on the density.
     */
    public Formatter(Context context) {
        mContext = context;
        mDipToPixelRatio = mContext.getResources().getDisplayMetrics().density;
        mMonthsShort = context.getResources().obtainTypedArray(R.array.monthsShort);
    }

    public String getVolumes(long valueInBytes) {
        return getVolumes(valueInBytes, false);
    }

    /**
     * Picks the resource by size band in decimal units (1 kB is 1000 bytes). For example, 12,345
     * bytes falls in the 10,000 to 100,000 band, so volume_kbytes_1 is used and getVolume passes
     * 12.345. Zero has its own resource, and negative values are below 1000 so they land in the
     * bytes band. The gigabyte thresholds use long literals because 10 × 1000³ overflows int.
     */
    public String getVolumes(long valueInBytes, boolean full) {
        String ret;
        if(valueInBytes == 0)
            ret = getVolume(R.string.volume_zero, valueInBytes, full);
        else if(valueInBytes < 1000)  // bytes
            ret = getVolume(R.string.volume_bytes, valueInBytes, full);
        else if(valueInBytes < 10 * 1000)  // kb
            ret = getVolume(R.string.volume_kbytes_2, valueInBytes, full);
        else if(valueInBytes < 100 * 1000)  // kb
            ret = getVolume(R.string.volume_kbytes_1, valueInBytes, full);
        else if(valueInBytes < 1000 * 1000)  // kb
            ret = getVolume(R.string.volume_kbytes_0, valueInBytes, full);
        else if(valueInBytes < 10 * 1000 * 1000)  // mb
            ret = getVolume(R.string.volume_mbytes_2, valueInBytes, full);
        else if(valueInBytes < 100 * 1000 * 1000)  // mb
            ret = getVolume(R.string.volume_mbytes_1, valueInBytes, full);
        else if(valueInBytes < 1000 * 1000 * 1000)  // mb
            ret = getVolume(R.string.volume_mbytes_0, valueInBytes, full);
        else if(valueInBytes < 10L * 1000L * 1000L * 1000L)  // gb
            ret = getVolume(R.string.volume_gbytes_2, valueInBytes, full);
        else if(valueInBytes < 100L * 1000L * 1000L * 1000L)  // gb
            ret = getVolume(R.string.volume_gbytes_1, valueInBytes, full);
        else
            ret = getVolume(R.string.volume_gbytes_0, valueInBytes, full);
        return ret;
    }

    public String getVolumes(long valueInBytes, Constants.VolumeUnit volumeUnit) {
        return getVolumes(valueInBytes, volumeUnit, false);
    }

    /**
     * Forces one unit instead of choosing by size: MO gives whole megabytes and any other unit
     * whole gigabytes, both by integer division, so 1,999,999 bytes in MO shows 1.
     */
    public String getVolumes(long valueInBytes, Constants.VolumeUnit volumeUnit, boolean full) {
        return volumeUnit == Constants.VolumeUnit.MO ? getVolume(R.string.volume_mbytes_0, valueInBytes, full):
                getVolume(R.string.volume_gbytes_0, valueInBytes, full);
    }

    /**
     * The _0 cases divide as longs and truncate; the others divide by a double so the pattern gets
     * a fraction, e.g. 2,500,000 bytes with volume_mbytes_2 passes 2.5. An unknown id falls into
     * the zero branch, which formats that id (or volume_zero_full when full is set) with no
     * argument.
     */
    private String getVolume(int resid, long valueInBytes, boolean full) {
        String ret;
        switch (resid) {
            case R.string.volume_bytes:
                ret = String.format(simpleOrFullString(resid, R.string.volume_bytes_full, full), valueInBytes);
                break;
            case R.string.volume_mbytes_2:
                ret = String.format(simpleOrFullString(resid, R.string.volume_mbytes_2_full, full), valueInBytes / (1. * 1000 * 1000));
                break;
            case R.string.volume_mbytes_1:
                ret = String.format(simpleOrFullString(resid, R.string.volume_mbytes_1_full, full), valueInBytes / (1. * 1000 * 1000));
                break;
            case R.string.volume_mbytes_0:
                ret = String.format(simpleOrFullString(resid, R.string.volume_mbytes_0_full, full), valueInBytes / (1000 * 1000));
                break;
            case R.string.volume_gbytes_2:
                ret = String.format(simpleOrFullString(resid, R.string.volume_gbytes_2_full, full), valueInBytes / (1. * 1000 * 1000 * 1000));
                break;
            case R.string.volume_gbytes_1:
                ret = String.format(simpleOrFullString(resid, R.string.volume_gbytes_1_full, full), valueInBytes / (1. * 1000 * 1000 * 1000));
                break;
            case R.string.volume_gbytes_0:
                ret = String.format(simpleOrFullString(resid, R.string.volume_gbytes_0_full, full), valueInBytes / (1000 * 1000 * 1000));
                break;
            case R.string.volume_kbytes_0:
                ret = String.format(simpleOrFullString(resid, R.string.volume_kbytes_0_full, full), valueInBytes / (1000));
                break;
            case R.string.volume_kbytes_1:
                ret = String.format(simpleOrFullString(resid, R.string.volume_kbytes_1_full, full), valueInBytes / (1. * 1000));
                break;
            case R.string.volume_kbytes_2:
                ret = String.format(simpleOrFullString(resid, R.string.volume_kbytes_2_full, full), valueInBytes / (1. * 1000));
                break;
            default:
            case R.string.volume_zero:
                ret = String.format(simpleOrFullString(resid, R.string.volume_zero_full, full));
                break;
        }
        return ret;
    }

    /**
     * Chooses the full-length resource when full is true, else the short one.
     */
    private String simpleOrFullString(int id, int volFull, boolean full) {
        return mContext.getResources().getString(full ? volFull : id);
    }

    /**
     * Fetches the resource pattern and fills it with String.format in the default locale.
     */
    public String string(int id, Object... args) {
        return String.format(mContext.getResources().getString(id), args);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes: at density
     * 1.5, 5 dp gives 7.5 + 0.5 = 8, and 10 dp gives 15.5, which becomes 15.
     */
    public int dipToPixels(int dips) {
        return (int) (dips * mDipToPixelRatio + 0.5f);
    }
}
