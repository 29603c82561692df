/*
 * Part of the network-statistics stand-in (see ShadowNetworkStatsManager): a NetworkStats result
 * enumerating the buckets the stand-in selected, with no session to the system service.
 */
package com.orange.labs.mdcadvanced.stubs;

import android.app.usage.NetworkStats;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(NetworkStats.class)
public class ShadowNetworkStats
{
    private List<ShadowNetworkStatsManager.Entry> mEntries;
    private long mStart;
    private long mEnd;
    private int mIndex;

    static NetworkStats create(List<ShadowNetworkStatsManager.Entry> entries, long start, long end)
    {
        NetworkStats networkStats = ReflectionHelpers.callConstructor(NetworkStats.class,
                ClassParameter.from(Context.class, null),
                ClassParameter.from(NetworkTemplate.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, start),
                ClassParameter.from(long.class, end),
                ClassParameter.from(INetworkStatsService.class, null));
        ShadowNetworkStats shadow = Shadow.extract(networkStats);
        shadow.mEntries = entries;
        shadow.mStart = start;
        shadow.mEnd = end;
        return networkStats;
    }

    static NetworkStats.Bucket toBucket(ShadowNetworkStatsManager.Entry entry, long start, long end)
    {
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        fill(bucket, entry, start, end);
        return bucket;
    }

    private static void fill(NetworkStats.Bucket bucket, ShadowNetworkStatsManager.Entry entry, long start, long end)
    {
        ReflectionHelpers.setField(bucket, "mUid", entry.uid);
        ReflectionHelpers.setField(bucket, "mRxBytes", entry.rx);
        ReflectionHelpers.setField(bucket, "mTxBytes", entry.tx);
        ReflectionHelpers.setField(bucket, "mBeginTimeStamp", start);
        ReflectionHelpers.setField(bucket, "mEndTimeStamp", end);
    }

    /**
     * All six arguments are dropped, unlike the platform constructor, which keeps the range and
     * opens a session with the statistics service; create() stores the range here instead.
     */
    @Implementation
    protected void __constructor__(Context context, NetworkTemplate template, int flags, long start, long end,
                                   INetworkStatsService statsService)
    {
        // no session: the entries are set by create()
    }

    @Implementation
    protected boolean hasNextBucket()
    {
        return mIndex < mEntries.size();
    }

    @Implementation
    protected boolean getNextBucket(NetworkStats.Bucket bucket)
    {
        if (!hasNextBucket())
        {
            return false;
        }
        fill(bucket, mEntries.get(mIndex++), mStart, mEnd);
        return true;
    }

    /**
     * Empty, where the platform close() ends the statistics session; the entries stay readable
     * afterwards.
     */
    @Implementation
    protected void close()
    {
    }
}
