/*
 * Stand-in for the phone's network-statistics service, which Robolectric lacks: a shadow of
 * NetworkStatsManager serving the buckets a test run adds. A bucket is counted by a query when its
 * time is in [start, end). Times are wall-clock milliseconds (System.currentTimeMillis()), the
 * clock NetworkStatsUtil reads under Robolectric: the app's classes are not instrumented, so their
 * System.currentTimeMillis() is the JVM's and not Robolectric's paused SystemClock.
 */
package com.orange.labs.mdcadvanced.stubs;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.INetworkStatsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager
{
    /**
     * Bytes of one uid on one network (ConnectivityManager.TYPE_*) at one time.
     */
    static class Entry
    {
        final int networkType;
        final int uid;
        final long rx;
        final long tx;
        final long time;

        Entry(int networkType, int uid, long rx, long tx, long time)
        {
            this.networkType = networkType;
            this.uid = uid;
            this.rx = rx;
            this.tx = tx;
            this.time = time;
        }
    }

    private static final List<Entry> sEntries = new ArrayList<>();

    public static synchronized void add(int networkType, int uid, long rx, long tx, long time)
    {
        sEntries.add(new Entry(networkType, uid, rx, tx, time));
    }

    @Resetter
    public static synchronized void reset()
    {
        sEntries.clear();
    }

    /**
     * Makes context.getSystemService(NetworkStatsManager.class) answer on the application's
     * context, the one NetworkStatsUtil asks.
     */
    public static void install(Context context)
    {
        Context application = context.getApplicationContext();
        NetworkStatsManager networkStatsManager = ReflectionHelpers.callConstructor(NetworkStatsManager.class,
                ClassParameter.from(Context.class, application),
                ClassParameter.from(INetworkStatsService.class, null));
        ShadowContextImpl shadowContextImpl = Shadow.extract(((ContextWrapper) application).getBaseContext());
        shadowContextImpl.setSystemService(Context.NETWORK_STATS_SERVICE, networkStatsManager);
    }

    /**
     * The whole user's bytes on the network, one bucket.
     */
    @Implementation
    protected NetworkStats.Bucket querySummaryForUser(int networkType, String subscriberId, long start, long end)
    {
        long rx = 0, tx = 0;
        for (Entry entry : select(networkType, null, start, end))
        {
            rx += entry.rx;
            tx += entry.tx;
        }
        return ShadowNetworkStats.toBucket(new Entry(networkType, NetworkStats.Bucket.UID_ALL, rx, tx, start), start, end);
    }

    /**
     * One bucket per uid, summed over the interval.
     */
    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end)
    {
        LinkedHashMap<Integer, Entry> byUid = new LinkedHashMap<>();
        for (Entry entry : select(networkType, null, start, end))
        {
            Entry sum = byUid.get(entry.uid);
            byUid.put(entry.uid, sum == null ? entry
                    : new Entry(networkType, entry.uid, sum.rx + entry.rx, sum.tx + entry.tx, start));
        }
        return ShadowNetworkStats.create(new ArrayList<>(byUid.values()), start, end);
    }

    /**
     * The uid's buckets as they were added, one per time.
     */
    @Implementation
    protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long start, long end, int uid)
    {
        return ShadowNetworkStats.create(select(networkType, uid, start, end), start, end);
    }

    private static synchronized List<Entry> select(int networkType, Integer uid, long start, long end)
    {
        List<Entry> selected = new ArrayList<>();
        for (Entry entry : sEntries)
        {
            if (entry.networkType == networkType && (uid == null || entry.uid == uid)
                    && entry.time >= start && entry.time < end)
            {
                selected.add(entry);
            }
        }
        return selected;
    }
}
