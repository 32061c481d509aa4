/*
 * Loads one language's text file and a fixed list of image files from a server, caches them in
 * app-private files and the app's key-value DB under keys built from the language id, and reports
 * progress through an event dispatcher. startLoadingLanguageAssets sets the busy flag and starts a
 * background thread that runs loadText and, only if text was obtained, loadGraphics. Images then
 * arrive through UrlBitmapFactory callbacks that update the per-image status array until
 * LANGUAGE_READY is dispatched. The caller then calls approvePendingLanguage, which stores the
 * versions, writes the text file, dispatches TEXT_LOADED and clears the busy flag so another load
 * can start.
 */
package com.telletia.infra.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.LanguageEvent;
import com.telletia.infra.protocol.dataobjects.LanguageData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * handles loading the language assets from the server
 *
 */
public class LanguageManager implements UrlBitmapFactory.UrlBitmapFactoryListener, IEventDispatcher
{
	public static final String EXTRA_LANGUAGE_ID = "Extra Language Id";
	public static final String EXTRA_LANGUAGE_VERSION = "Extra Language Version";
	public static final String EXTRA_RES_NUMBER = "Language Resource";
	
	/**
	 * Share of progress reported once the text is ready; the images share the remaining 90.
	 */
	private static final int TEXT_FILE_PROGRESS_PERCENTAGE = 10;
	private static final int MSG_SHOW_LOADING_TOAST = 10;
	/**
	 * DB keys are the language id followed by one of these suffixes, e.g. id 3 gives
	 * "3_Language_Graphics_Version".
	 */
	private static final String KEY_GRAPHICS_VERSION = "_Language_Graphics_Version";
	private static final String KEY_TEXT_VERSION = "_Language_Text_Version";

	private static final String KEY_LOCALE = "_Selected_Locale";
	private static final String KEY_LANGUAGE_TEXT_FILE = "_Language_Text_File";
	/**
	 * Each image is keyed as id + this suffix + file name, e.g. "3_Language_Asset_" plus the name;
	 * getSavedImage uses the same string as a file name.
	 */
	private static final String KEY_LANGUAGE_ASSET = "_Language_Asset_";
	public static final int FAILURE_TYPE_TEXT = 0;
	public static final int FAILURE_TYPE_IMAGE = 1;
	/**
	 * Per-image states kept in resLoaded; a fresh array is all zero, so every image starts as
	 * pending.
	 */
	private static final byte IMAGE_STATUS_PENDING = 0;
	private static final byte IMAGE_STATUS_LOADED = 1;
	private static final byte IMAGE_STATUS_FAILED = 2;
	
	/**
	 * Static, so every instance shares the list and each constructor replaces it; resLoaded
	 * indexes line up with it.
	 */
	public static String[] fileNames;
	private byte[] resLoaded;
	private LanguageManager mThis = null;
	private boolean isWorking;
	private EventDispatcher dispatcher;
	private LanguageData language;
	/**
	 * Held from loadText until approvePendingLanguage writes it to disk and hands it to the text
	 * listener.
	 */
	private byte[] textData = null;
	/**
	 * Stay -1 until every image is loaded, and are set back to -1 by resetLanguageManagaer.
	 */
	private int pendingLangId = -1;
	private int pendingGraphicsVersion = -1;
	IEventListener progressListener;
	IEventListener textLoadedListener;
	private Handler mHandler;
	private Thread loadingThread;
	
	/**
	 * 
	 * @param fileList a list of image file names to load per language.
	 * each name is separately saved in DB.
	 */
	public LanguageManager(String[] fileList)
	{
		mThis = this;
		fileNames = fileList;
		
		// A no-argument Handler binds to the constructing thread's Looper, so the constructor must
		// run on a thread with one; the loading thread posts here to show the toast.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_SHOW_LOADING_TOAST:
					// Reads the language field, which startLoadingLanguageAssets has set before
					// any toast is requested.
					Toast.makeText(AppGenManager.getInstance().getApplicationContext(), language.loadingMessage, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * returns a saved image from DB (if previously saved)
	 * @param fileName name of the image file
	 * @return the image, or null if it couldn't be read
	 */
	public BitmapDrawable getSavedImage(String fileName)
	{
		BitmapDrawable loadImg = null;
		// Uses the current language field, so a load must have started with non-null data before
		// images can be read.
		String fname = language.id + KEY_LANGUAGE_ASSET + fileName;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~ trying to load the local image " + fileName);
		try
		{
			BufferedInputStream bis = new BufferedInputStream(AppGenManager.getInstance().openFileInput(fname), 8192);
			if (bis != null)
			{
				loadImg = new BitmapDrawable(BitmapFactory.decodeStream(bis));
				bis.close();
				bis = null;
			}
		}
		catch (FileNotFoundException e)
		{
			MyLog.printException(this, e, "problem at openFileInput");
		}
		catch (IOException e)
		{
			MyLog.printException(this, e, "LanguageManager - problem reading from DB, image ="+fileName);
		}
		
		return loadImg;
	}

	/**
	 * Calls made while a load is running are ignored until resetLanguageManagaer or
	 * approvePendingLanguage clears isWorking.
	 */
	public void startLoadingLanguageAssets(LanguageData language, boolean withToast)
	{
		if (!isWorking)
		{
			isWorking = true;
			this.language = language;
			// Sized from fileNames on every start so each image begins pending.
			resLoaded = new byte[fileNames.length];
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Language loader initiated");
			if (language == null)
			{
				// The dispatcher is created lazily and must exist before dispatchEvent is called.
				setDispatcher();
				// no language data, so there is no iso name to report
				dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, null, FAILURE_TYPE_TEXT, null));
			}
			else
				loadLanguageResources(withToast);
		}
	}
	
	public int getTextVersion(LanguageData language)
	{
		String strVal = AppGenManager.getInstance().getDB().getStringValue(language.id	+ KEY_TEXT_VERSION);
		// -1 means no version is stored; parseInt throws if the stored value is not a number.
		return strVal == null ? -1 : Integer.parseInt(strVal);
	}

	public int getGraphicsVersion(LanguageData language)
	{
		String strVal = AppGenManager.getInstance().getDB().getStringValue(language.id + KEY_GRAPHICS_VERSION);
		return strVal == null ? -1 : Integer.parseInt(strVal);
	}

    public void removeTextVersion(int langId)
    {
    	AppGenManager.getInstance().getDB().delete(""+langId + KEY_TEXT_VERSION);
    }
    
    public void setTextVersion(int langId, int version, int textlength)
    {
		AppGenManager.getInstance().getDB().update(""+langId + KEY_TEXT_VERSION, ""+version);
		
    }
    
    public void removeGraphicsVersion(int langId)
    {
    	AppGenManager.getInstance().getDB().delete(""+langId + KEY_GRAPHICS_VERSION);
    }
    
    public void setGraphicsVersion(int langId, int version)
    {
		AppGenManager.getInstance().getDB().update(""+langId + KEY_GRAPHICS_VERSION, ""+version);
    }
    
	/**
	 * Text and graphics loading run off the calling thread; the graphics step starts only after
	 * loadText returns true.
	 */
	private void loadLanguageResources(boolean withToast)
	{
		setDispatcher();
		loadingThread = new Thread()
		{
			@Override
			public void run()
			{
				//* TEXTS
				if (loadText(withToast))
				{
					//* GRAPHICS
					loadGraphics(withToast);
				}
			}
		};
		
		loadingThread.start();
	}
	
	/**
	 * Returns true when text is available. Matching version with a readable local file reports
	 * progress right away; a version mismatch or an unreadable or empty local file clears the
	 * stored version and downloads, and the block at the end reports either progress or
	 * LANGUAGE_FAILED.
	 */
	private boolean loadText(boolean withToast)
	{
		boolean retval = false;
		boolean needToSave = false;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ checking text version(id="+ language.id + "): mine="	+ getTextVersion(language) + ", requested=" + language.textVersion);
		if (getTextVersion(language) == language.textVersion)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ version ok. loading local file.");
			textData = loadExistingTextFile(language);
			if (textData != null)
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ text file loaded (locally). dispatching event");
				dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.PROGRESS_REPORT, language.isoName, TEXT_FILE_PROGRESS_PERCENTAGE, null));
				retval = true;
			}
			else
			{
				MyLog.printLog(this,"~~~~~~~~~~~~~~~~~~~~~~~~ failed reading the local file, reload from server");
				// Clearing the version means the local file is not treated as current again until
				// approvePendingLanguage stores a version.
				removeTextVersion(language.id);
				textData = loadTextFileFromServer(language);
				needToSave = true;
			}
		}
		else
		{
			// we re-load the text file from the server
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ text not up to date. loading text from server");
			removeTextVersion(language.id);
			textData = loadTextFileFromServer(language);
			needToSave= true;
		}
		
		// needToSave is only set on the download paths, so the local-file path is not reported
		// twice.
		if (textData != null && needToSave)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ text file loaded (from the server). dispatching event");
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.PROGRESS_REPORT, language.isoName, TEXT_FILE_PROGRESS_PERCENTAGE, null));
			retval = true;
		}
		else if (textData == null)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ failed reading text file from the server");
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, language.isoName, FAILURE_TYPE_TEXT, null));
		}
		
		return retval;
	}

	private void loadGraphics(boolean withToast)
	{
		int currentVersion = getGraphicsVersion(language);
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Checking language " + language.isoName + " for version " + language.graphicsVersion + ". current version = " + currentVersion);
		// Any mismatch, including no stored version (-1), triggers a reload of the images.
		if (currentVersion != language.graphicsVersion)
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading language " + language.isoName + " from the server");
			
			// language item assets are previously saved. delete them
			if (currentVersion > 0)
			{
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Deleting existing version");
				removeGraphicsVersion(language.id);
				int i;
				for (i = 0; i < fileNames.length; i++)
				{
					// With the keys gone, the loop below finds none of them and requests every
					// image.
					AppGenManager.getInstance().getDB().delete(language.id	+ KEY_LANGUAGE_ASSET + fileNames[i]);
				}
			}
			
			// loading new graphics
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading new version...");
			UrlBitmapFactory.BitmapFactoryBundle message;
			// Stays true only if every image key was already present in the DB.
			boolean flag = true;
			
			int i;
			for (i = 0; i < fileNames.length; i++)
			{
				if (!AppGenManager.getInstance().getDB().containsKey(language.id + KEY_LANGUAGE_ASSET + fileNames[i]))
				{
					// we don't have the image saved. load it from the server
					flag = false;
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Requesting image - " + language.graphicsUrl + fileNames[i]);
					// The extras carry the index as Integer, the language id as String and the
					// version as Integer; both callbacks cast them back to these types.
					message = new UrlBitmapFactory.BitmapFactoryBundle(language.graphicsUrl + fileNames[i], this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
					message.setDataId(language.id	+ KEY_LANGUAGE_ASSET + fileNames[i]);
					message.setCreateImage(false);
					message.addExtra(EXTRA_RES_NUMBER, new Integer(i));
					message.addExtra(EXTRA_LANGUAGE_ID, new String(""+language.id));
					message.addExtra(EXTRA_LANGUAGE_VERSION, new Integer(language.graphicsVersion));
	
					UrlBitmapFactory.getInstance().createBitmap(message);
				}
				else
				{
					MyLog.printLog(this,"~~~~~~~~~~~~~~~~~~~~~~~~~~Image - " + language.graphicsUrl + fileNames[i] + " already exists - skipping");
					// Images already present count as loaded, so allGraphicResourcesLoaded only
					// waits for the requested ones.
					resLoaded[i] = IMAGE_STATUS_LOADED;
				}
			}
			
			if (flag)
			{
				// all resources existed. we save the new version
				pendingGraphicsVersion = language.graphicsVersion;
				pendingLangId = language.id;
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ All images exist after all! re-saving theme");
				dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_READY, language.isoName, language.id, null));
			}
			else if (withToast)
			{
					// The toast is shown only when at least one download was requested.
					activateLoadingToast();
			}
		}
		else
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Language available, sending event...");
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_READY, language.isoName, language.id, null));
		}
	}

	/**
	 * The first error for a pending image marks it failed and sends one retry to the same URL; an
	 * error for an image whose status is no longer pending dispatches LANGUAGE_FAILED with the
	 * image failure type.
	 */
	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message)
	{
		Integer r = (Integer) message.getExtra(EXTRA_RES_NUMBER);
		int resNumber = r.intValue();
		String langId = (String) message.getExtra(EXTRA_LANGUAGE_ID);
		Integer v = (Integer) message.getExtra(EXTRA_LANGUAGE_VERSION);
		int version = v.intValue();
		if (resLoaded[resNumber] == IMAGE_STATUS_PENDING)
		{
			// this is the first failure. retry
			resLoaded[resNumber] = IMAGE_STATUS_FAILED;
			// first, remove the item from DB
			AppGenManager.getInstance().getDB().delete(language.id	+ KEY_LANGUAGE_ASSET+ fileNames[resNumber]);
			// re-request the image from the server
			UrlBitmapFactory.BitmapFactoryBundle reMessage = new UrlBitmapFactory.BitmapFactoryBundle(message.getURL(), message.getListener(), message.getDownloadMode());
			reMessage.setDataId(language.id	+ KEY_LANGUAGE_ASSET+ fileNames[resNumber]);
			reMessage.setCreateImage(false);
			reMessage.addExtra(EXTRA_RES_NUMBER, new Integer(resNumber));
			reMessage.addExtra(EXTRA_LANGUAGE_ID, langId);
			reMessage.addExtra(EXTRA_LANGUAGE_VERSION, new Integer(version));
			UrlBitmapFactory.getInstance().createBitmap(reMessage);
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading failed! RE-Requesting image - " + language.graphicsUrl + fileNames[resNumber] + " !!!");
		}
		else
		{
			// retried twice, didn't work. abort
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Loading failed TWICE! Aborting...");
			dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_FAILED, language.isoName, FAILURE_TYPE_IMAGE, null));
		}
	}
	
	/**
	 * Marks the image loaded, then dispatches LANGUAGE_READY when none remain or a progress report
	 * otherwise; any exception is logged and swallowed.
	 */
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message)
	{
		try
		{
			Integer r = (Integer) message.getExtra(EXTRA_RES_NUMBER);
			// Bundles without the index extra are ignored.
			if (r != null)
			{
				int resNumber = r.intValue();
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Received image " + fileNames[resNumber] + " from the list [language " + ((String) message.getExtra(EXTRA_LANGUAGE_ID)) + "]");
				String langId = (String) message.getExtra(EXTRA_LANGUAGE_ID);
				resLoaded[resNumber] = IMAGE_STATUS_LOADED;
				
				if (allGraphicResourcesLoaded())
				{
					// we retrieved all resources. we can change the current theme now
					Integer v = (Integer) message.getExtra(EXTRA_LANGUAGE_VERSION);
					int version = v.intValue();
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Finished loading language " + langId + " with version " + version + ". Sending event!");
					// These pending values are what approvePendingLanguage later writes as the
					// graphics version.
					pendingGraphicsVersion = language.graphicsVersion;
					pendingLangId = language.id;
					// The event and the pending values come from the current language.
					dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.LANGUAGE_READY, language.isoName, language.id, null));
				}
				else
				{
					// Sends the fixed per-image share from getImageProgress, not a running total.
					dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.PROGRESS_REPORT, langId, getImageProgress(), null));
				}
			}
		}
		
		catch(Exception e)
		{
			MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + message.getDataId());
		}

	}

	/**
	 * True only when every entry is loaded; a pending or failed entry stops the scan. With an
	 * empty file list it returns true.
	 */
	private boolean allGraphicResourcesLoaded()
	{
		boolean flag = true;
		for (int i = 0; i < fileNames.length; i++)
		{
			if (resLoaded[i] != IMAGE_STATUS_LOADED)
			{
				flag = false;
				break;
			}
		}
		
		return flag;
	}

	/**
	 * Meant to follow LANGUAGE_READY. The text version is stored only if the file was written, and
	 * TEXT_LOADED is dispatched either way with the data held in memory.
	 */
	public void approvePendingLanguage()
	{
		setGraphicsVersion(pendingLangId, pendingGraphicsVersion);
		if (saveLanguageFile(textData, language.textVersion))
			setTextVersion(language.id, language.textVersion, textData.length);

		dispatchEvent(new LanguageEvent(LanguageEvent.MicroEvents.TEXT_LOADED, language.isoName, language.id, textData));
		
		// reset the manager
		resetLanguageManagaer();
	}

	/**
	 * Drops the progress listener but keeps the text listener, and clears the busy flag so a new
	 * load may start.
	 */
	public void resetLanguageManagaer() 
	{
		removeProgressListener();
		isWorking = false;
		pendingGraphicsVersion = -1;
		pendingLangId = -1;
	}
	
	/***************************************
	 * event dispatcher
	 ***************************************/
	
	public String getIdentity()
	{
		// These delegates need the dispatcher to exist; it is created by setProgressListener,
		// setTextListener or a load start.
		return dispatcher.getIdentity();
	}
	
	public void setIdentity(String value)
	{
		dispatcher.setIdentity(value);
	}
	
	public void addEventListener(Enum type, IEventListener listener)
	{
		dispatcher.addEventListener(type, listener);
	}

	public boolean removeEventListener(Enum type, IEventListener listener)
	{
		return dispatcher.removeEventListener(type, listener);
	}

	public void dispatchEvent(EventListener event)
	{	
		dispatcher.dispatchEvent(event);
	}
	
	public void removeAllListeners()
	{
		dispatcher.removeAllListeners();
	}
	
	/**
	 * The previous progress listener is removed first, then one listener is registered for
	 * progress, ready and failure events.
	 */
	public void setProgressListener(IEventListener listener)
	{
		setDispatcher();
		removeProgressListener();
		progressListener = listener;
		addEventListener(LanguageEvent.MicroEvents.PROGRESS_REPORT, progressListener);
		addEventListener(LanguageEvent.MicroEvents.LANGUAGE_READY, progressListener);
		addEventListener(LanguageEvent.MicroEvents.LANGUAGE_FAILED, progressListener);
	}

	public void removeProgressListener()
	{
		if (this.dispatcher != null)
		{
			removeEventListener(LanguageEvent.MicroEvents.PROGRESS_REPORT, progressListener);
			removeEventListener(LanguageEvent.MicroEvents.LANGUAGE_READY, progressListener);
			removeEventListener(LanguageEvent.MicroEvents.LANGUAGE_FAILED, progressListener);
		}
	}
	
	/**
	 * Replaces any previous text listener; only TEXT_LOADED reaches it.
	 */
	public void setTextListener(IEventListener listener)
	{
		setDispatcher();
		removeTextListener();
		textLoadedListener = listener;
		addEventListener(LanguageEvent.MicroEvents.TEXT_LOADED, textLoadedListener);
	}

	public void removeTextListener()
	{
		if (this.dispatcher != null)
		{
			removeEventListener(LanguageEvent.MicroEvents.TEXT_LOADED, textLoadedListener);
		}
	}
	
	/**
	 * Creates the dispatcher once; later calls keep the existing one and its listeners.
	 */
	private void setDispatcher()
	{
		if (dispatcher == null)
		{
			dispatcher = new EventDispatcher(this);
			dispatcher.setIdentity("LanguageManager");
		}
	}
	
	public String getLocaleKeyForDb()
	{
		// The key depends on the package name, not on a language id, so one locale is kept per
		// app.
		String store = AppGenManager.getInstance().getPackageName() + KEY_LOCALE;
		return store;
		
	}

	public void saveLocaleIdForApp(String localeid)
	{
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ trying to save LOCALE " + localeid);
		AppGenManager.getInstance().getDB().update(getLocaleKeyForDb(), localeid);
	}

	public String getSavedLocaleId()
	{
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ LOCALE requested from DB. found "+ AppGenManager.getInstance().getDB().getStringValue(getLocaleKeyForDb()));
		return AppGenManager.getInstance().getDB().getStringValue(getLocaleKeyForDb());
	}
	
	////////////////////////////////////////////////////////
	/*
	 * Internal stuff...
	 *
	 */
	private boolean saveLanguageFile(byte[] data, int version)
	{
		boolean flag = false;
		if (data != null)
		{
			String fname = language.id + KEY_LANGUAGE_TEXT_FILE;
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ trying to save file " + fname + ".");

			BufferedOutputStream bos = null;
			try
			{
				bos = new BufferedOutputStream(AppGenManager.getInstance().openFileOutput(fname, Context.MODE_PRIVATE),
						8192);
			}
			catch (Exception e)
			{
				MyLog.printException(this, e, "problem at openFileOutput");
				return flag;
			}

			if (bos != null)
			{
				try
				{
					bos.write(data, 0, data.length);
					bos.flush();
					bos.close();
					bos = null;
					// now that we saved successfully, add the file to the DB
					AppGenManager.getInstance().getDB().update(language.id + KEY_LANGUAGE_TEXT_FILE, fname);
				}
				catch (Exception e)
				{
					MyLog.printException(this, e, "problem at write");
					if (bos != null)
						try { bos.close(); } catch (IOException ce) {}
					return flag;
				}
			}
			try
			{
				// Logs the content decoded as UTF-8; any error here is ignored and does not change
				// the result.
				MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ file " + fname + " saved. content = " + new String(data, "UTF-8"));
			}
			catch (Throwable e)
			{
			}

			flag = true;
		}

		return flag;
	}

	/**
	 * Returns null when the file is missing, unreadable or empty, which makes loadText fall back
	 * to the server.
	 */
	private byte[] loadExistingTextFile(LanguageData language)
	{
		byte[] ret = null;
		String fname = language.id + KEY_LANGUAGE_TEXT_FILE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		BufferedInputStream bis = null;
		try
		{
			bis = new BufferedInputStream(AppGenManager.getInstance().openFileInput(fname), 8192);
		}
		catch (FileNotFoundException e)
		{
			MyLog.printException(this, e, "problem at openFileInput");
		}
		
		byte[] buffer = new byte[1024];
		if (bis != null)
		{
			try
			{
				while (true)
				{
					int count = bis.read(buffer);
					if (count < 0)
					{
						break;
					}
					baos.write(buffer, 0, count);
				}
				bis.close();
				bis = null;
			}
			catch (Exception e)
			{
				MyLog.printException(this, e, "problem at read from DB");
				if (bis != null)
					try { bis.close(); } catch (IOException ce) {}
			}
		}
		else
		{
			// error opening file
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ error opening local language file " + fname);
		}
		
		if (baos.size() > 0)
		{
			ret = baos.toByteArray();
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ read " + ret.length + " bytes");
		}
		else
		{
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ didn't read anything....");
		}
		
		return ret;
	}

	public byte[] loadTextFileFromServer(LanguageData language)
	{
		String fileUrl = language.textFileUrl;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~ reading from url = "+fileUrl);
		byte[] ret = postHttpConnection(fileUrl);
		// A null or empty response gets one more attempt after a one-second pause; the second
		// result is returned whatever it is.
		if (ret == null || ret.length == 0)
		{
			// try once more after a short pause before giving up
			try {Thread.sleep(1000L);} catch (Throwable t) {}
			ret = postHttpConnection(fileUrl);
		}
		return ret;
	}

	/**
	 * Reads the body only on HTTP 200; any other code, an exception or an empty body gives null.
	 * The stream and connection are closed in the finally block.
	 */
	private byte[] postHttpConnection(String fileUrl)
	{
		byte[] data = null;
		HttpURLConnection ucon = null;
		InputStream is = null;
		byte[] buffer = new byte[10240];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			URL myURL = new URL(fileUrl);
			ucon = (HttpURLConnection) myURL.openConnection();

			// Timeout in milliseconds for opening the connection.
			ucon.setConnectTimeout(3000);
			if (ucon.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				is = ucon.getInputStream();
				baos.reset();
				while (true)
				{
					int count = is.read(buffer);
					if (count == -1)
					{
						break;
					}

					baos.write(buffer, 0, count);
				}

				if (baos.size() > 0)
				{
					data = baos.toByteArray();
				}

				try
				{
					baos.close();
					baos = null;
				}
				catch (IOException e)
				{
					MyLog.printException(this, e);
				}
			}
		}
		catch (Exception e)
		{
			MyLog.printException(this, e, "postHttpConnection");
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					MyLog.printException(this, e);
				}
			}
			if (ucon != null)
			{
				ucon.disconnect();
			}
		}
		return data;
	}
	
	private int getImageProgress()
	{
		// Integer division: with 9 files (100 - 10) / 9 gives 10; with 7 files 90 / 7 gives 12. An
		// empty list throws ArithmeticException.
		int percentage = (100 - TEXT_FILE_PROGRESS_PERCENTAGE) / fileNames.length;
		return percentage;
	}

	public void onDispose()
	{
		if (mHandler != null)
		{
			// Removes any queued toast message so none is shown after disposal.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
	}

	private void activateLoadingToast()
	{
		// Posting to the handler shows the toast on the handler's thread instead of the loading
		// thread.
		mHandler.sendEmptyMessage(MSG_SHOW_LOADING_TOAST);
	}
}
