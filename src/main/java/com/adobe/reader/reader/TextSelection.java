/*
 * Keeps a text selection as a location range plus a flat list of boxes, four ints each (left, top,
 * right, bottom), and paints them as translucent rectangles on an overlay bitmap the size of the
 * reader's offscreen bitmap. The constructor builds the paint and overlay, attaches the overlay to
 * the page view, draws the first boxes and places the handles. Handle drags go through
 * onSelectionHandleDragged and onSelectionChanged, which pick the moved handle, may swap the
 * handles, and ask the reader for boxes from the fixed end. updateSelection takes a new range and
 * boxes and redraws. release must be called before the object is dropped, or finalize logs a leak.
 */
package com.adobe.reader.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.utils.Point;

import java.util.ArrayList;

public class TextSelection
{
	/**
	 * One painted box; mActive marks, during a redraw pass, whether the box is still part of the
	 * new box list.
	 */
	private class SelectionRect
	{
		boolean mActive = false;
		Rect mRect;
		
		public SelectionRect( Rect r )
		{
			mRect = r;
		}
	}
	
	/**
	 * Minimum handle movement, in the same units as the box coordinates, before a drag counts as a
	 * change.
	 */
	final int MOVE_THRESHOLD = 10;
	/**
	 * Alpha out of 255, so the selection color stays see-through over the page text.
	 */
	final int SELECTION_ALPHA = 60;
	LocationRange mRange;
	private Point mStartPoint = new Point( 0, 0 );
	private Point mEndPoint = new Point( 0, 0 );
	private Point mFirstRectLeftTop = new Point( 0, 0 );
	private Point mFirstRectLeftBottom = new Point( 0, 0 );
	private Point mLastRectRightTop = new Point( 0, 0 );
	private Point mLastRectRightBottom = new Point( 0, 0 );
	
	private Paint mSelectionPaint;
	private Bitmap mTempBitmap;
	private Canvas mTempCanvas;
	private RMSDKReader mReader;
	
	/**
	 * Rectangles already painted on the overlay, kept so unchanged boxes are not painted a second
	 * time.
	 */
	private ArrayList<SelectionRect> mRectsAlreadyDrawn = new ArrayList<SelectionRect>();
	private ArrayList<SelectionRect> mRectsToDraw = new ArrayList<SelectionRect>();
	
	/**
	 * Toggled by invert, so later single-handle drags update the start point instead of the end
	 * point.
	 */
	private boolean mAreHandlesInverted = false;
	/**
	 * Its height serves as the line height in checkIfNeedsInvert.
	 */
	private Rect mLastDrawnRect = new Rect();
	
	public TextSelection( long startLocation, long endLocation, int[] boxes, RMSDKReader reader )
	{
		mReader = reader;
		mRange = new LocationRange( startLocation, endLocation );
		
		// Both handles start at the first box, so boxes must hold at least four values: start at
		// its left-top, end at its right-bottom.
		mStartPoint.set( boxes[0], boxes[1] );
		mEndPoint.set( boxes[2], boxes[3] );
		mFirstRectLeftTop.set( mStartPoint );
		mFirstRectLeftBottom.set( mStartPoint );
		mLastRectRightTop.set( mEndPoint );
		mLastRectRightBottom.set( mEndPoint );
		
		mSelectionPaint = new Paint();
		mSelectionPaint.setColor( mReader.getSelectionColor() );
		mSelectionPaint.setAlpha( SELECTION_ALPHA );
		
		mTempBitmap = Bitmap.createBitmap( mReader.getOffscreenBitmap().getWidth(), 
										   mReader.getOffscreenBitmap().getHeight(), 
										   Bitmap.Config.ARGB_8888 );
		
		// Runs before the canvas exists because it only touches the bitmap, which must already be
		// created.
		clearSelection();
		
		mTempCanvas = new Canvas( mTempBitmap );
		
		( (RMSDKBookPageView)reader.getContentView() ).setOverlayImage( mTempBitmap );
		
		// The canvas must be set up before this call, since drawing goes through it.
		highlighSelection( boxes );

		updateTextGrabber();
	}
	
	/**
	 * The posted Runnable reads the six point fields when it runs on the UI thread, not when it is
	 * posted, so it shows their latest values.
	 */
	private void updateTextGrabber()
	{
		( (Activity)mReader.getContext() ).runOnUiThread( new Runnable()
		{
			public void run()
			{
				( (RMSDKBookPageView)mReader.getContentView() ).updateTextGrabber( mFirstRectLeftTop,
																					mFirstRectLeftBottom,
																				   	mLastRectRightTop, 
																				   	mLastRectRightBottom,
																				   	mStartPoint, 
																				   	mEndPoint );
			}
		});
	}
	
	public void updateSelection( long startLocation, long endLocation, int[] boxes )
	{
		mRange.update( startLocation, endLocation );
		
		highlighSelection( boxes );
		
		updateTextGrabber();
	}

	// This is called when selection is already inverted and top handle is dragged
	public void onSelectionHandleDragged( Point newPoint )
	{
		if( mAreHandlesInverted )
			onSelectionChanged( newPoint, mEndPoint );
		else
			onSelectionChanged( mStartPoint, newPoint );
	}
	
	// This is called when bottom hanlde is dragged.
	// Also handle the case where top handle is dragged is not inverted yet, 
	// and thus, automatic inversion happens when top handle's y position goes below bottom'
	public void onSelectionChanged( Point newStartPoint, Point newEndPoint )
	{
		// If neither handle has moved at least MOVE_THRESHOLD, both flags stay false, the stored
		// points are not updated and the reader gets no request. On a tie the end handle counts as
		// dragged. Example: start moves 5, end moves 30, so the end handle is dragged.
		boolean isStartHandleDragged = false;
		boolean isEndHandleDragged = false;
		double startHandleDistance = mStartPoint.distance( newStartPoint );
		double endHandleDistance = mEndPoint.distance( newEndPoint );
		
		if( startHandleDistance >= MOVE_THRESHOLD || endHandleDistance >= MOVE_THRESHOLD )
		{
			if( startHandleDistance > endHandleDistance )
				isStartHandleDragged = true;
			else
				isEndHandleDragged = true;			
			
			mStartPoint.set( newStartPoint );
			mEndPoint.set( newEndPoint );
		
		}
		
		// y position of top grabber less than bottom one, need to invert top grabber and bottom grabber
		if( checkIfNeedsInvert( newStartPoint, newEndPoint ) )
		{
			// After the swap, start and end have traded roles, so the dragged-handle flags are
			// swapped to match.
			invert();
			
			boolean wasStartHandleDragged = isStartHandleDragged;
			isStartHandleDragged = isEndHandleDragged;
			isEndHandleDragged = wasStartHandleDragged;
		}
		
		// The moved start handle is resolved against the range's end location as a fixed anchor,
		// and the moved end handle against the start location, with the boolean telling the reader
		// which side moved.
		if( isStartHandleDragged )
			mReader.getBoxesByLocationUpdate( mRange.getEndLocation(), 
					   						  newStartPoint.x, 
					   						  newStartPoint.y, false );
		
		if( isEndHandleDragged )
			mReader.getBoxesByLocationUpdate( mRange.getStartLocation(), 
											  newEndPoint.x, 
											  newEndPoint.y, true );
	}
	
	private void invert()
	{
		// A new Point holds the old start before it is overwritten. mEndPoint then points to this
		// new object instead of being set in place.
		Point oldStartPoint = new Point( 0, 0 );
		
		oldStartPoint.set( mStartPoint );
		
		mStartPoint.set( mEndPoint );
		
		mEndPoint = oldStartPoint;
		
		mRange.invert();
		
		(( RMSDKBookPageView )mReader.getContentView() ).invertTextGrabber();
		
		mAreHandlesInverted = !mAreHandlesInverted;
	}

	private void highlighSelection( int[] boxes )
	{
		Point mostLeftTopPoint = new Point( 0, 0 );
		Point theLeftTopPointLeftBottum = new Point( 0, 0 );
		Point mostRightTopPoint = new Point( 0, 0 );
		Point theRightTopPointRightBottum = new Point( 0, 0 );
		
		// Every painted rectangle is marked inactive first. Only those that match a box in this
		// pass are marked active again.
		for( SelectionRect rect : mRectsAlreadyDrawn )
			rect.mActive = false;
		
		int activeRects = 0;
		for( int i = 0; i < boxes.length; i+=4 )
		{
			// Boxes not yet painted are queued; painted ones are marked active and counted.
			if( checkIfExists( boxes[i], boxes[i+1], boxes[i+2], boxes[i+3] ) < 0 )
				mRectsToDraw.add( new SelectionRect( new Rect( boxes[i], boxes[i+1], boxes[i+2], boxes[i+3] ) ) );
			else
			{
				mRectsAlreadyDrawn.get( checkIfExists( boxes[i], boxes[i+1], boxes[i+2], boxes[i+3] ) ).mActive = true;
				activeRects++;
			}
			
			// The first box seeds all four corners. Later boxes replace the left pair when
			// mostLeftTopPoint.isGreater is true for their left-top corner, and replace the right
			// pair when it is false for their right-top corner. Each bottom point keeps the bottom
			// edge of the same box. With an empty array all four stay (0,0).
			if( i == 0)
			{
				mostLeftTopPoint.set( boxes[i], boxes[ i+1 ] );
				theLeftTopPointLeftBottum.set( boxes[i], boxes[ i+3 ] );

				mostRightTopPoint.set( boxes[i+2], boxes[ i+1 ] );
				theRightTopPointRightBottum.set( boxes[i+2], boxes[ i+3 ] );
			}
			else
			{
				if( mostLeftTopPoint.isGreater( boxes[i], boxes[ i+1 ] ) )
				{
					mostLeftTopPoint.set( boxes[i], boxes[ i+1 ] );
					theLeftTopPointLeftBottum.set( boxes[i], boxes[ i+3 ] );
				}
				
				if( !mostRightTopPoint.isGreater( boxes[i+2], boxes[ i+1 ]) )
				{
					mostRightTopPoint.set( boxes[i+2], boxes[ i+1 ] );
					theRightTopPointRightBottum.set( boxes[i+2], boxes[ i+3 ] );
				}
			}
		}
		
		mFirstRectLeftTop.set( mostLeftTopPoint );
		mFirstRectLeftBottom.set( theLeftTopPointLeftBottum );
		mLastRectRightTop.set( mostRightTopPoint );
		mLastRectRightBottom.set( theRightTopPointRightBottum );
		
		// Fewer matches than painted rectangles means some boxes left the selection. Translucent
		// paint cannot be removed rectangle by rectangle, so the bitmap is erased and the
		// still-active ones are queued to be painted again.
		if( activeRects < mRectsAlreadyDrawn.size() )
		{
			clearSelection();
			
			for( SelectionRect rect : mRectsAlreadyDrawn )
			{
				if( rect.mActive )
					mRectsToDraw.add( rect );
			}
			
			mRectsAlreadyDrawn.clear();
		}

		// Only queued rectangles are painted, on top of what remains on the overlay.
		// mLastDrawnRect keeps its old value when nothing is queued.
		for( SelectionRect r : mRectsToDraw )
		{
			mTempCanvas.drawRect( r.mRect, mSelectionPaint );
			
			mLastDrawnRect = r.mRect;
		}
		
		mRectsAlreadyDrawn.addAll( mRectsToDraw );
		mRectsToDraw.clear();
		
		( (Activity)mReader.getContext() ).runOnUiThread( new Runnable()
		{
			public void run()
			{
				mReader.getContentView().setWillNotDraw( false );
				((RMSDKBookPageView)mReader.getContentView()).refresh();
			}
		});
	}

	private int checkIfExists( int left, int top, int right, int bottom )
	{
		for( int i = 0; i < mRectsAlreadyDrawn.size(); i++ )
		{
			if( isSame( mRectsAlreadyDrawn.get( i ), left, top, right, bottom ) )
				return i;
		}
		
		return -1;
	}

	private boolean isSame( SelectionRect r, int left, int top, int right, int bottom )
	{
		if( r.mRect.left == left && r.mRect.top == top && r.mRect.right == right && r.mRect.bottom == bottom )
			return true;
		
		return false;
	}

	/**
	 * Example with line height 20: start (50,300) and end (80,270) give a y difference of -30,
	 * which is below -20, so the handles swap. Start (100,300) and end (60,310) give a y
	 * difference of 10, within one line, and an x difference of -40, so they also swap. With a
	 * zero-height mLastDrawnRect the second test can never pass.
	 */
	private boolean checkIfNeedsInvert( Point newStartPoint, Point newEndPoint)
	{
		double SY_EY_YDiff = newEndPoint.y - newStartPoint.y;
		double SY_EY_XDiff = newEndPoint.x - newStartPoint.x;
		
		// y position of top grabber is 1 line height above bottom one
		if( SY_EY_YDiff < -mLastDrawnRect.height() )
			return true;
		
		// y position of top grabber is less than 1 line height of bottom grabber and x position tells you top grabber needs invert
		else if( SY_EY_YDiff >= 0 && SY_EY_YDiff < mLastDrawnRect.height() && SY_EY_XDiff < 0 )
			return true;
		
		return false;
	}

	public void clearSelection()
	{
		mTempBitmap.eraseColor( Color.TRANSPARENT );
	}
	
	/**
	 * Detaches the overlay from the view and releases the range. Clearing mRange keeps finalize
	 * from reporting a leak.
	 */
	public void release()
	{
		((RMSDKBookPageView)mReader.getContentView()).setOverlayImage( null );
		mRange.release();
		mRange = null;
		mTempBitmap = null;
		mTempCanvas = null;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if( mRange != null )
		{
			Log.e( "eReader", "TextSelection leaks LocationRange!" );			
		}
	}
}
