package com.orange.labs.mdcadvanced.collector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.orange.labs.mdcadvanced.controller.AppStatsManager;
import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.collector.CollectorAppVO;
import com.orange.labs.mdcadvanced.model.shared.AppStatsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalStatsVO;
import com.orange.labs.mdcadvanced.model.shared.StatsItemVO;
import com.orange.labs.mdcadvanced.storage.DBOpenHelper;
import com.orange.labs.mdcadvanced.utils.UtilsDatePeriods;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Writes the apps' daily and monthly counters to the archive table and starts new ones.
 */
public class HelperArchive {

    Context mContext;
    SQLiteDatabase mDb;
    DBOpenHelper mDBOpenHelper;

    public HelperArchive(Context context, SQLiteDatabase db) {
        mContext = context;
        mDb = db;
        mDBOpenHelper = DBOpenHelper.getInstance(context);
    }

    /**
     * Archives each app's daily counter under the given day, then starts a new one.
     */
    public void archiveDailyStats(Calendar day, GlobalStatsVO globalStatsVO, HashMap<String, CollectorAppVO> collectorAppVOs) {
        archive(false, UtilsDatePeriods.getPeriodRefDay(day), globalStatsVO, collectorAppVOs);
    }

    /**
     * Deletes the daily archives of the days before today - NUM_DAYS_TO_KEEP_DAILY_STATS.
     */
    public void deleteOldDailyStats() {
        Calendar oldestDayKept = Calendar.getInstance();
        oldestDayKept.add(Calendar.DATE, -Constants.NUM_DAYS_TO_KEEP_DAILY_STATS);
        mDBOpenHelper.deleteDailyArchivesBefore(mDb, UtilsDatePeriods.getPeriodRefDay(oldestDayKept));
    }

    /**
     * The period reference of the calendar month holding the given day.
     */
    public long getPeriodRefMonth(Calendar calendar) {
        return UtilsDatePeriods.getPeriodMonth(calendar, 1);
    }

    /**
     * Archives each app's monthly counter under the month of the given day, then starts a new one.
     */
    public void archiveMonthlyStats(Calendar month, HashMap<String, CollectorAppVO> collectorAppVOs) {
        archive(true, getPeriodRefMonth(month), AppStatsManager.getInstance(mContext).getGlobalStatsVO(), collectorAppVOs);
    }

    /**
     * Writes each app's daily (or monthly) counter under the period, then starts a new one.
     */
    void archive(boolean isMonthly, long periodRef, GlobalStatsVO globalStatsVO, HashMap<String, CollectorAppVO> collectorAppVOs) {
        for (CollectorAppVO collectorAppVO : collectorAppVOs.values()) {
            AppStatsVO appStatsVO = globalStatsVO.appStatsVO_byId.get(collectorAppVO.id);
            // an app that never had traffic has no counter to archive
            if (appStatsVO != null) {
                mDBOpenHelper.writeArchive(mDb, isMonthly, periodRef, collectorAppVO.id,
                        isMonthly ? appStatsVO.monthlyStatsItemVO : appStatsVO.dailyStatsItemVO);
                if (isMonthly) {
                    appStatsVO.monthlyStatsItemVO = new StatsItemVO();
                } else {
                    appStatsVO.dailyStatsItemVO = new StatsItemVO();
                }
                appStatsVO.needsSaving = true;
            }
        }
    }
}
