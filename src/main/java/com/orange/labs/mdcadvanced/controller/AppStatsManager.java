/*
 * Keeps one shared in-memory copy of the accounting state, created on the first getInstance with
 * the application context. The global stats are read from a file, or started empty when the read
 * returns null, and their per-app map is then replaced by the rows read from SQLite. Changes stay
 * in memory until saveGlobalStats writes the object back to the file.
 */
package com.orange.labs.mdcadvanced.controller;

import android.content.Context;

import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;

/**
 * Singleton holding the accounting state: the global stats from Constants.GLOBAL_STATS_FILE and
 * the app stats rows from SQLite.
 */
public class AppStatsManager
{
    private static AppStatsManager instance = null;

    public static AppStatsManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppStatsManager(context.getApplicationContext());
        }
        return instance;
    }

    Context mContext;
    GlobalStatsVO mGlobalStatsVO;

    private AppStatsManager(Context context)
    {
        mContext = context;
        mGlobalStatsVO = (GlobalStatsVO) GlobalParamsManager.readObject(context, Constants.GLOBAL_STATS_FILE);
        if (mGlobalStatsVO == null)
        {
            mGlobalStatsVO = new GlobalStatsVO();
        }
        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(context);
        // Whatever map the file held is overwritten here.
        mGlobalStatsVO.appStatsVO_byId = dbOpenHelper.readAppStatsVOs(dbOpenHelper.getReadableDatabase());
    }

    public GlobalStatsVO getGlobalStatsVO()
    {
        return mGlobalStatsVO;
    }

    public void saveGlobalStats()
    {
        GlobalParamsManager.writeObject(mContext, Constants.GLOBAL_STATS_FILE, mGlobalStatsVO);
    }
}
