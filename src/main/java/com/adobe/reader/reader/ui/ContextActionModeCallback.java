/*
 * Runs the contextual action bar for annotations in the reader. An ActionModeInfo, stored as the
 * mode's tag, records which actions apply: exit zoom, add highlight, and delete or edit note for
 * an existing bookmark item. onPrepareActionMode inflates the menu, hides items that do not apply,
 * and caches the mode, menu and reader. onActionItemClicked uses these cached values, so it
 * depends on onPrepareActionMode having run first. After a click changes the info, updateMenu
 * hides more items on the cached menu. onDestroyActionMode ends the reader action, clears the
 * cached state and leaves zoom mode.
 */
package com.adobe.reader.reader.ui;

import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.ui.dialogs.InputDialog;
import com.ebsco.ebscomobile.R;

public class ContextActionModeCallback implements android.view.ActionMode.Callback 
{

	/**
	 * Mutable state shared between the menu code and the click handlers for the length of one
	 * action mode.
	 */
	public static class ActionModeInfo
	{
		private boolean mIsZoomed = false;
		
		private boolean mAddHighlight = false;
		
		private boolean mHasUpdatedNoteText = false;
		
		private BookmarkItem mRemoveItem = null;
		
		public ActionModeInfo( boolean canExitZoom, boolean canHighlight, BookmarkItem removeItem )
		{
			mIsZoomed = canExitZoom;
			mAddHighlight = canHighlight;
			mRemoveItem = removeItem;
		}
		
		/**
		 * Once the note text has been marked updated, delete and edit are hidden even while a
		 * bookmark item is still set.
		 */
		public boolean shouldShowRemoveHighlightOption()
		{
			if( mRemoveItem == null || mHasUpdatedNoteText )
				return false;
			
			return true;
		}
		
		public BookmarkItem getBookmarkItemTobeRemoved()
		{
			return mRemoveItem;
		}
		
		public boolean shouldShowZoomOption()
		{
			return mIsZoomed;
		}
		
		public void setShowZoomOption( boolean show )
		{
			mIsZoomed = show;
		}
		
		public void setHasUpdatedNoteText( boolean hasUpdated )
		{
			mHasUpdatedNoteText = hasUpdated;
		}
		
		public boolean shouldShowHighlightOption()
		{
			return mAddHighlight;
		}
		
		public void setShowHighlightOption( boolean show )
		{
			mAddHighlight = show;
		}
		
		public void setBookMarkItem( BookmarkItem item )
		{
			mRemoveItem = item;
		}
	}
	
	private ActionMode mActionMode;
	
	private ReaderBase mReader;
	protected RMSDKPageLayout mRMSDKPageLayout;
	private Menu mMenu;

	
	protected ContextActionModeCallback( RMSDKPageLayout rmsdkPageLayout ) 
	{
		mRMSDKPageLayout = rmsdkPageLayout;
	}
	
	/**
	 * Hides the menu items that do not apply to the current action mode state.
	 */
	public void updateMenu( ActionMode mode )
	{
		ActionModeInfo info = ( ActionModeInfo )mode.getTag();
		
		if ( info != null )
		{
			mReader = ReaderApp.getReader();
			
			if ( !info.shouldShowZoomOption() )
			{
				mMenu.findItem( R.id.exit_zoom ).setVisible( false );
			}
			
			if ( !info.shouldShowHighlightOption() )
			{
				mMenu.findItem( R.id.add_highlight ).setVisible( false );
			}
			
			if ( !info.shouldShowRemoveHighlightOption() )
			{
				mMenu.findItem( R.id.delete_highlight ).setVisible( false );
				mMenu.findItem( R.id.edit_note ).setVisible( false );
			}
		}
	}
	
    @Override
    public boolean onCreateActionMode( ActionMode mode, Menu menu ) 
    {        
        // Returns true so the mode starts; the menu is built in onPrepareActionMode instead.
        return true;
    }
    
    @Override
    public boolean onPrepareActionMode( ActionMode mode, Menu menu ) 
    {
    	mActionMode = mode;
    	mMenu = menu;
    	
        ActionModeInfo info = ( ActionModeInfo )mode.getTag();
        
        if ( info != null )
        {
        	mReader = ReaderApp.getReader();
        	
        	// Clearing first keeps a repeated prepare from adding a second set of items.
        	menu.clear();
        	mode.getMenuInflater().inflate( R.menu.reader_view_cab_annotation, menu );
        	
    		if ( !info.shouldShowZoomOption() )
    		{
    			menu.findItem( R.id.exit_zoom ).setVisible( false );
    		}
    		
    		if ( !info.shouldShowHighlightOption() )
    		{
    			menu.findItem( R.id.add_highlight ).setVisible( false );
    		}
    		
    		if ( !info.shouldShowRemoveHighlightOption() )
    		{
    			menu.findItem( R.id.delete_highlight ).setVisible( false );
    			menu.findItem( R.id.edit_note ).setVisible( false );
    		}
        }
        
        
        // Return false if nothing is done, return true if the menu or action mode item has been updated
        return false;
    }

    @Override
    public boolean onActionItemClicked( ActionMode mode, MenuItem item ) 
    {
    	// mReader is null if prepare saw no tag or the mode was destroyed. The click is reported
    	// as handled and ignored.
    	if ( mReader == null )
    	{
    		Log.e( "eReader", "Error in ContextActionModeCallback.onActionItemClicked(): Reader is null" );
    		return true;
    	}
    	
    	// Info comes from the cached mode set in onPrepareActionMode, not from the mode argument.
    	ActionModeInfo info = ( ActionModeInfo )mActionMode.getTag();
    	
        switch ( item.getItemId() )
        {
            case R.id.copy:
            {
            	mReader.copyCurrentSelection();

            	mode.finish();
            	
                return true;
            }
            
            case R.id.exit_zoom:
            {
            	if ( mRMSDKPageLayout != null )
            	{
            		// The page layout is asked to end the action mode first. The mode is finished
            		// here only when the layout does not handle that on its own.
            		mRMSDKPageLayout.finishCurrentActionMode( true );
            	}
            	
            	if ( mRMSDKPageLayout != null && !mRMSDKPageLayout.getActionModeAutoHandled() )
             	{
             	    mode.finish();
             	}
                break;
            }
            
            case R.id.add_highlight:
            {
            	mReader.highlightCurrentSelection();
            	
            	// While zoomed the mode stays open for further actions, and only the highlight
            	// item is hidden, since the selection is now highlighted.
            	if ( info.shouldShowZoomOption() )
            	{            			
    				info.setShowHighlightOption( false );
    				updateMenu( mode );
            	}
            	else
            	{
              		if ( mRMSDKPageLayout != null && !mRMSDKPageLayout.getActionModeAutoHandled() )
               	    {
               	        mode.finish();
               	    }
            	}
            	
                break;
            }
            
            case R.id.delete_highlight:
            {
            	BookmarkItem itemToBeRemoved = null;
            	
            	if ( info != null )
            		itemToBeRemoved = info.getBookmarkItemTobeRemoved();
            	
            	mReader.removeHighlight( itemToBeRemoved );
            	
            	// Clearing the item makes shouldShowRemoveHighlightOption false, so updateMenu
            	// hides the delete and edit items.
            	info.setBookMarkItem( null );
            	info.setHasUpdatedNoteText( false );
            	
            	if ( info.shouldShowZoomOption() )
            	{            			
    				updateMenu( mode );
            	}
            	else
            	{
              		if ( mRMSDKPageLayout != null && !mRMSDKPageLayout.getActionModeAutoHandled() )
               	    {
               	        mode.finish();
               	    }
            	}
            	
                break;
            }
            
            case R.id.edit_note:
            {
            	showEditNotesDialog( mode, item, info );

                break;
            }

            default:
        }
        
        return false;
    }

    @Override
    public void onDestroyActionMode( ActionMode mode )
    {
        // mReader and mActionMode are cleared so that later clicks hit the null guard in
        // onActionItemClicked.
        if( mReader != null )
            mReader.finishAction();
        
        mReader = null;
        mActionMode = null;
        if( mRMSDKPageLayout != null )
            mRMSDKPageLayout.quitZoomMode();
    }
    
	/**
	 * Needs the tag to hold a bookmark item with non-null note text. While the dialog is open the
	 * window resizes for the soft keyboard, and either button sets it back to pan mode.
	 */
	private void showEditNotesDialog( final ActionMode mode, final MenuItem item, final ActionModeInfo info )
	{
		final BookmarkItem bkmk = ( ( ActionModeInfo )mActionMode.getTag() ).getBookmarkItemTobeRemoved();

		final String noteText = bkmk.getNoteText();
		
		final InputDialog dialog = getAdeInputDialog(); 

		if( noteText.startsWith( "" ) )
		{
			dialog.setInputText( noteText.substring( 0 ) );
		}
		else
		{
			dialog.setInputText( noteText );
		}
		
		dialog.setOnClickListener( InputDialog.BUTTON_TYPE.OK, R.string.OK,
				new View.OnClickListener()
				{
			public void onClick( View v )
			{
				String newNote = "" + dialog.getInputText();
				
				dialog.dismiss();
				
				bkmk.setNoteText( newNote );
				
				mReader.updateNote( bkmk );
				
				// Marking the note as updated hides delete and edit on the next updateMenu, the
				// same as after a delete.
				info.setHasUpdatedNoteText( true );
				
				if ( info.shouldShowZoomOption() )
				{			
					info.setShowHighlightOption( false );
					updateMenu( mode );
				}
				else
				{
					mode.finish();
				}
				
				ReaderApp.getTopMostActivity().getWindow().setSoftInputMode( LayoutParams.SOFT_INPUT_ADJUST_PAN );
			}
		} );

		dialog.setOnClickListener( InputDialog.BUTTON_TYPE.CANCEL, R.string.CANCEL,
				new View.OnClickListener()
				{
			public void onClick( android.view.View v )
			{
				// Cancel also counts as updated, and it hides the edit item that was clicked.
				info.setHasUpdatedNoteText( true );
				
				if ( info.shouldShowZoomOption() )
				{			
					info.setShowHighlightOption( false );
					updateMenu( mode );
				}
				else
				{
					mode.finish();
				}
				
				item.setVisible( false );
				
				dialog.dismiss();
				
				ReaderApp.getTopMostActivity().getWindow().setSoftInputMode( LayoutParams.SOFT_INPUT_ADJUST_PAN );
			};
		} );

		ReaderApp.getTopMostActivity().getWindow().setSoftInputMode( LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

		dialog.show();
	}
	
	/**
	 * Builds the note editor on the top-most activity with an empty title and an input height of
	 * 100.
	 */
	private InputDialog getAdeInputDialog()
	{
		InputDialog dialog = new InputDialog( ReaderApp.getTopMostActivity() );
		dialog.setTitle( "" );
		dialog.setInputHeight( 100 );
		return dialog;
	}
}
