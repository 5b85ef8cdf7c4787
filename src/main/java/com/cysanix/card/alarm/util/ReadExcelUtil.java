/*
 * Fills and updates the world clock table through AlarmCardPersister on a two-thread pool.
 * startReadExcel queues a task that wipes the table and inserts one WorldClockInfo for each row of
 * the first sheet of a bundled XLS asset. updateReadExcel queues a task that resets two fields on
 * every stored clock and then calls the delegate. Nothing orders the two tasks, and each catches
 * every Throwable, so a failure only prints a stack trace.
 */
package com.cysanix.card.alarm.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.cysanix.card.alarm.data.WorldClockInfo;
import com.cysanix.card.alarm.db.AlarmCardConstants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ReadExcelUtil { 
	private ExecutorService mExecutorService;
	private Context mContext = null;
	
	private static final String TAG = "ReadExcelUtil";
	
	/**
	 * completedUpdateExcel runs on a pool thread, not on the caller's thread, and only after the
	 * update task; the import task never calls it.
	 */
	public interface ReadExcelUtilDelegate {
		public void completedUpdateExcel();
	}
	
	private ReadExcelUtilDelegate mReadExcelUtilDelegate;

	public void setReadExcelUtilDelegate(ReadExcelUtilDelegate readExcelUtilDelegate) {
		this.mReadExcelUtilDelegate = readExcelUtilDelegate;
	}

	public ReadExcelUtil(Context context) {
		mContext = context;
		// With two threads, an import and an update queued together can run at the same time.
		mExecutorService = Executors.newFixedThreadPool(2);
	}
	
	public void startReadExcel() {
		mExecutorService.submit(new MakeDatabase());
	}
	
	public void updateReadExcel() {
		mExecutorService.submit(new UpdateDatabase());
	}
	
	private class UpdateDatabase implements Runnable {
		@Override
		public void run() {
			try {
				AlarmCardPersister alarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext.getApplicationContext());
				ArrayList<Integer> getAllClockIDs =  alarmCardPersister.getAllClockIDs();
				int getClockSize = 0 ;
				
				// A null ID list counts as empty: no rows are changed, but the delegate is still
				// called.
				if (getAllClockIDs != null) {
					getClockSize = getAllClockIDs.size();
				}
				
				Log.d(TAG, "Start Read");
				
				for (int j = 0; j < getClockSize; j++) {
					ContentValues values = new ContentValues();
					values.put("minicard_enable", AlarmCardConstants.WORLD_CLOCK_MINICARD_DISABLE);
					values.put("summer_time_enable", AlarmCardConstants.SUMMER_TIME_AUTO);
					
					// Each clock's row is addressed by the content URI with its ID appended.
					alarmCardPersister.updateWorldClock(ContentUris.withAppendedId(AlarmCardConstants.AlarmCardClockDatabaseField.CONTENT_URI,
							getAllClockIDs.get(j)), values);
				}
				
				Log.d(TAG, "End Read");

				
				if (mReadExcelUtilDelegate != null) {
					mReadExcelUtilDelegate.completedUpdateExcel();
				}
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private class MakeDatabase implements Runnable {
		@Override
		public void run() {
			try {
				AlarmCardPersister alarmCardPersister = AlarmCardPersister.getAlarmCardPersister(mContext.getApplicationContext());
				// Deletes first so that running again does not duplicate rows. If the workbook
				// then fails to parse, the table stays empty.
				alarmCardPersister.deleteWorldClockAll();
				
				InputStream is = mContext.getAssets().open("World_Clock_ver0.1.xls", AssetManager.ACCESS_UNKNOWN); 

				Workbook wb = null; 
				
				try {
					wb = Workbook.getWorkbook(is);
					
					Sheet sheet = wb.getSheet(0);
					
					WorldClockInfo[] mWorldClockInfo = new WorldClockInfo[sheet.getRows()];
					
					Log.d(TAG, "Start Read");
					
					// Every row, the first included, is read as six text columns and inserted with
					// its row index j.
					for (int j = 0; j < sheet.getRows(); j++) {
						
						mWorldClockInfo[j] = new WorldClockInfo(
													sheet.getCell(0, j).getContents(),
													sheet.getCell(1, j).getContents(),
													sheet.getCell(2, j).getContents(),
													sheet.getCell(3, j).getContents(),
													sheet.getCell(4, j).getContents(),
													sheet.getCell(5, j).getContents());
						
						alarmCardPersister.insertWorldClock(mWorldClockInfo[j], j);
					}
					
					Log.d(TAG, "End Read");
				} catch (BiffException e) {e.printStackTrace();}
				finally {
					if (wb != null) {
						wb.close();
					}
					is.close();
				}
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
