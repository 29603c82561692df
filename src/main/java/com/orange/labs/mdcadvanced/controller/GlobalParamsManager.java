/*
 * Keeps one in-memory GlobalParamsVO for the process, read from the app's private files through
 * Java serialization when the singleton is built and written back whole by saveData(). Callers
 * change the returned objects directly and then call saveData(); nothing is written on its own.
 */
package com.orange.labs.mdcadvanced.controller;

import android.content.Context;
import android.util.Log;

import com.orange.labs.mdcadvanced.model.Constants;
import com.orange.labs.mdcadvanced.model.shared.AppParamsVO;
import com.orange.labs.mdcadvanced.model.shared.GlobalParamsVO;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Singleton holding the user's parameters, saved in Constants.GLOBAL_PARAMS_FILE.
 */
public class GlobalParamsManager
{
    final static String TAG = "CONSO_params";
    private static GlobalParamsManager instance = null;

    public static GlobalParamsManager getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept so the singleton holds no activity.
            instance = new GlobalParamsManager(context.getApplicationContext());
        }
        return instance;
    }

    Context mContext;
    GlobalParamsVO mGlobalParamsVO;

    private GlobalParamsManager(Context context)
    {
        mContext = context;
        loadData();
    }

    public GlobalParamsVO getGlobalParamsVO()
    {
        return mGlobalParamsVO;
    }

    public HashMap<String, AppParamsVO> getAppParamsVOs()
    {
        // The live map is returned, so changes made through it are saved by the next saveData().
        return mGlobalParamsVO.appParamsVO_byId;
    }

    /**
     * Reads the saved parameters; defaults when there are none.
     */
    public void loadData()
    {
        // A new object replaces the old one, so references taken earlier from getGlobalParamsVO()
        // no longer see later changes.
        mGlobalParamsVO = (GlobalParamsVO) readObject(mContext, Constants.GLOBAL_PARAMS_FILE);
        if (mGlobalParamsVO == null)
        {
            mGlobalParamsVO = new GlobalParamsVO();
        }
    }

    public void saveData()
    {
        writeObject(mContext, Constants.GLOBAL_PARAMS_FILE, mGlobalParamsVO);
    }

    static Object readObject(Context context, String fileName)
    {
        // Any failure, including a missing file, unreadable data or a class that no longer
        // matches, is logged and reported as null, which loadData turns into defaults.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(context.getFileStreamPath(fileName))))
        {
            return in.readObject();
        }
        catch (Exception e)
        {
            Log.i(TAG, "no saved " + fileName + ": " + e);
            return null;
        }
    }

    static void writeObject(Context context, String fileName, Object object)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(context.getFileStreamPath(fileName))))
        {
            out.writeObject(object);
        }
        catch (Exception e)
        {
            // A failed write is only logged; the parameters stay in memory and are lost at the
            // next load.
            Log.e(TAG, "could not save " + fileName, e);
        }
    }
}
