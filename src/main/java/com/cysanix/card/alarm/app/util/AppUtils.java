package com.cysanix.card.alarm.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class AppUtils {

    /**
     * 빈 stinrg 체크
     *
     * @param value 값
     * @return value가 빈 String이면 false 그외 true 가 리턴됨
     */
    public static boolean isValidString(final String value) {
        // Only null and "" count as invalid. A string of spaces passes.
        if (value != null && !(value.equals(""))) {
            return true;
        }
        return false;
    }
    
    /**
    * 현재 카드 화면을 캡쳐해서 이미지와 글을 공유
    * @param context
    * @param view
    * @param link 
    * @param dialogTitle
    * @return true 성공 false 실패
    */
    public static boolean shareCardInfo(Context context, View view, String link, String dialogTitle, String screenShotSavePath) {

        // With no save path, no screenshot is taken and false is returned before any intent is
        // built.
        if (isValidString(screenShotSavePath)) {

            // The file name is the path with the current millis appended, e.g. ".../.screenshot/"
            // gives ".../.screenshot/<millis>.jpeg". The path must therefore end with a separator,
            // as the one from getScreenShotPath does.
            String screenShotFilepath = screenShotSavePath + System.currentTimeMillis() + ".jpeg";
            Uri screenShotUri = getScreenshot(view, screenShotFilepath);

            if (screenShotUri != null) {

                Intent sharingIntent = new Intent();

                sharingIntent.setAction(Intent.ACTION_SEND);

                // 해당 링크 명시
                if (isValidString(link)) {
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                }
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);

                // 이미지에 해당하는 타입으로 공유
                sharingIntent.setType("image/*");
                // Returns true once the chooser is started, whether or not the user actually
                // shares.
                context.startActivity(Intent.createChooser(sharingIntent, dialogTitle));
                return true;
            }
        }
        return false;
    }

    /**
     * 해당 루트뷰에 캡쳐를 하고 그걸 bitmap으로 저장한후 주소를 리턴한다
     *
     * @param rootView 캡쳐할 뷰
     * @return 캡쳐정보가 저장된 Uri
     */
    public static Uri getScreenshot(View rootView, String filePath) {
        FileOutputStream outputStream = null;
        try {
            // The drawing cache holds the view's current pixels. It is destroyed on every exit
            // below: after success, after a failed compress, and after an exception.
            rootView.buildDrawingCache();
            Bitmap captureView = rootView.getDrawingCache();

            if (captureView != null) {
                File file = new File(filePath);
                outputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting. If compress fails, the written file is
                // deleted so no broken image is left behind.
                boolean compressResult = captureView.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                // When an exception skips this close, the finally block closes the stream instead.
                // A second close on an already closed FileOutputStream has no effect.
                outputStream.close();
                if (compressResult) {
                    rootView.destroyDrawingCache();
                    return Uri.fromFile(file);
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 실패 시 캐시 정리 후 null 리턴
        rootView.destroyDrawingCache();
        return null;
    }

    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getScreenShotPath() {

        // The folder sits under external storage and is created on first use. The mkdirs result is
        // ignored, and the path is returned either way.
        String screenshotPath = AppUtils.getBasePath() + "/Android/data/.screenshot/";

        File file = new File(screenshotPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return screenshotPath;
    }

    /**
     * 소프트키 보여졌을때 가리는 함수
     * @param context
     * @param view
     */
    public static void hideKeyboard(Context context, View view) {
        // Hiding uses the view's window token, so the view must be attached to a window.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 소프트키 보여주는 함수
     * @param context
     * @param view
     */
    public static void showKeyboard(Context context, View view) {
        // Focus is requested first so the keyboard has a target view. SHOW_FORCED keeps the
        // keyboard open until it is explicitly hidden.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 해당 이미지 이름에 따라 ID를 가져옴
     *
     * @param context 컨텍스트
     * @param resourceName drawable 이름
     * @param packageName promectn패키지 이름
     * @return drawable 이미지 id
     */
    public static int getDrawableResourceID(Context context, String resourceName, String packageName) {

        // Returns 0 when the package has no drawable with that name.
        return context.getResources().getIdentifier(resourceName, "drawable", packageName);
    }
    
    public static String getLanguage(Context context){
        Locale systemLocale = context.getResources().getConfiguration().locale;
        return systemLocale.getLanguage();
    }
    
    public static boolean isSoftKey(Context context){
    	 
    	// True only when the device has neither a permanent menu key nor a hardware back key.
    	boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
     
        if (!hasMenuKey && !hasBackKey) {
            // no hardware menu or back key: this device has a navigation bar
            return true;
        }
    	
    	return false;  
    }


	/**
	 * rid is a dimension resource id. The value returned is already in pixels, rounded to an
	 * integer size.
	 */
	public static int getPxFromDp(Context context, int rid){
		return context.getResources().getDimensionPixelSize(rid);
    }

	/**
	 * set the status bar color
	 */
	public static void setStatusBarColor(Activity activity, int color) {

		// Tinting is applied only from KitKat on. On older versions this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
		}

	}

}
