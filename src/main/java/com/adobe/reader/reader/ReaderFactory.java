/*
 * Creates a reader asynchronously through the native SDK for a password and record type. The
 * native result handler turns the return code into RET_CODE; on success it reads five out params
 * in a fixed order (reader pointer, reader type, page count, natural width and height), then on
 * the UI thread builds the view and ReaderBase subclass that match the reader type and record
 * type. After initialize(), a posted task sets the page count and natural size, registers the
 * reader as the async result listener and hands it to the callback. When no subclass fits, or the
 * native call fails, the callback gets a null reader instead.
 */
package com.adobe.reader.reader;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.Types.READER_TYPE;
import com.adobe.reader.rmsdk.Types.RECORD_TYPE;
import com.adobe.reader.rmsdk.Types.RET_CODE;
import com.adobe.reader.rmsdk.async.AsyncResult;
import com.adobe.reader.rmsdk.async.AsyncResultHandler;
import com.adobe.reader.rmsdk.async.ReaderCreateCallback;

public class ReaderFactory
{
	/**
	 * On failure the callback gets a null reader and the native error message (empty when no reader
	 * fits the reader and record types). Both outcomes are delivered on the UI thread.
	 */
	public static void createAsyncReader(String password, final RECORD_TYPE recType, final Activity parentActivity, final ReaderCreateCallback readerCreatedHandler)
	{
		RMSDK_API.reader_create(password, recType.getNumVal(), new AsyncResultHandler() {
			
			@Override
			public void handleAsyncResult(AsyncResult result)
			{
				// The native long is used as an ordinal, so RET_CODE's declaration order must
				// match the native codes; READER_TYPE below is decoded the same way.
				final RET_CODE retCode = RET_CODE.values()[(int)result.getReturnValue().longVal];
				
				if(retCode.equals(RET_CODE.SUCCESS))
				{
					final RMSDKWrapperCallbackParam readerObj = result.getOutParams().get(0);
					final RMSDKWrapperCallbackParam readerType = result.getOutParams().get(1);
					final RMSDKWrapperCallbackParam pageCount = result.getOutParams().get(2);
					final RMSDKWrapperCallbackParam naturalPageWidth = result.getOutParams().get(3);
					final RMSDKWrapperCallbackParam naturalPageHeight = result.getOutParams().get(4);
					
					final long readerPtr = readerObj.longVal;
					final READER_TYPE rType = Types.READER_TYPE.values()[(int)readerType.longVal];
					
					// The web view and page views are created here, on the UI thread, rather than
					// on the thread that delivered the native result.
					parentActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ReaderBase reader = null;
							
							switch(rType)
							{
								case READIUM:
								{
									RMSDKWebView webView = new RMSDKWebView(parentActivity);
									webView.getSettings().setJavaScriptEnabled(true);
									webView.getSettings().setDomStorageEnabled(true);
									// A READIUM reader is built only when the native side accepts
									// the web view; otherwise reader stays null and the failure
									// path runs.
									if (RMSDK_API.reader_setWebView(readerPtr, webView) == RET_CODE.SUCCESS.getNumVal())
										reader = new ReadiumReader(readerPtr, parentActivity, webView);
								}
								break;
								
								case RMSDK:
									
									// RMSDK readers depend on the record type: PDF and both EPUB
									// types get a page view with a different flag, and any other
									// type leaves reader null.
									switch(recType)
									{
										case PDF:
										{
											RMSDKBookPageView bookPageView = new RMSDKBookPageView(parentActivity, true);
											reader = new PdfReader(readerPtr, parentActivity, bookPageView);
										}
										break;

										case EPUB2:
										case EPUB:
										{
											RMSDKBookPageView bookPageView = new RMSDKBookPageView(parentActivity, false);
											reader = new Epub2Reader(readerPtr, parentActivity, bookPageView);
										}
										break;
										
										default:
											break;
									}
									break;
								
								default:
									break;
							}
							
							// If reader is still null, something is wrong
							if(reader == null)
							{
								readerCreatedHandler.handleReaderCreate(RET_CODE.RET_FAILED, null, "");
								return;
							}
							
							reader.initialize();
							final ReaderBase finalReader = reader;
							
							// Created on the UI thread, this Handler posts to that thread's
							// looper, so the remaining setup runs as a later message after this
							// runnable returns.
							final Handler handler = new Handler();
							handler.post(new Runnable() {
								
								@Override
								public void run()
								{
									// Any exception in setup or in the callback is only printed;
									// if it is thrown before handleReaderCreate, the callback is
									// not called.
									try
									{
										finalReader.getReaderNavigation().setPageCount((int) pageCount.longVal);
										finalReader.setNaturalSize((int) naturalPageWidth.longVal, (int) naturalPageHeight.longVal);
										RMSDK_API.reader_setAsyncResultListener(finalReader);
										
										readerCreatedHandler.handleReaderCreate(retCode, finalReader, "");
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
							
						}
					});
				}
				else
				{
					// On failure, out param 0 carries the native error message, logged here and
					// passed to the callback.
					final RMSDKWrapperCallbackParam errorMessage = result.getOutParams().get(0);
					Log.e("eReader", "Error creating reader object ERR_CODE:" + retCode + " Message:" + errorMessage.getStringVal());

					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							readerCreatedHandler.handleReaderCreate(retCode, null, errorMessage.getStringVal());
						}
					});
				}
				
			}
		});
	}
}
