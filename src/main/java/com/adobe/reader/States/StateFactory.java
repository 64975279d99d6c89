package com.adobe.reader.States;

import com.adobe.reader.reader.Location;
import com.adobe.reader.reader.RMSDKReader;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler;

import java.util.EnumMap;

/**
 * Gives an RMSDK reader the state object for each of its states. While the book opens (INITIALIZING,
 * INITIALIZED) the first screen is drawn and shown; a paint tagged AFTERCACHING then follows, and
 * its answer brings the reader to READY in BaseState. READY draws each screen it navigates to and
 * keeps the navigation in step after a new layout. CLOSED ignores what the SDK still reports.
 */
public class StateFactory {
    private final RMSDKReader mReader;
    /**
     * One object per state, so a state set again keeps its selection.
     */
    private final EnumMap<ReaderBase.StateID, BaseState> mStates =
            new EnumMap<ReaderBase.StateID, BaseState>(ReaderBase.StateID.class);

    public StateFactory(RMSDKReader reader) {
        mReader = reader;
    }

    public BaseState getState(ReaderBase.StateID stateID) {
        BaseState state = mStates.get(stateID);
        if (state == null) {
            state = create(stateID);
            mStates.put(stateID, state);
        }
        return state;
    }

    private BaseState create(ReaderBase.StateID stateID) {
        switch (stateID) {
            case INITIALIZING:
                return new InitializingState(mReader);
            case INITIALIZED:
                return new InitializedState(mReader);
            case READY:
                return new ReadyState(mReader);
            case CLOSED:
                return new ClosedState(mReader);
            default:
                throw new IllegalArgumentException("No reader state for " + stateID);
        }
    }

    public void close() {
        mStates.clear();
    }

    /**
     * A state that draws: listeners hear that a paint begins, then the screen is drawn offscreen.
     */
    abstract static class DrawingState extends BaseState {
        DrawingState(RMSDKReader reader) {
            super(reader);
        }

        @Override
        public void paint(int tag) {
            mReader.notifyPaintBegin();
            mReader.paintToOffScreenBuffer(tag);
        }
    }

    static class ReadyState extends DrawingState {
        ReadyState(RMSDKReader reader) {
            super(reader);
        }

        @Override
        public ReaderBase.StateID getState() {
            return ReaderBase.StateID.READY;
        }

        /**
         * A repaint follows a new layout (viewport, font size or margins): the screen keeps its
         * first character but may now have another page position and end, so the navigation is
         * brought up to date before the screen is drawn again.
         */
        @Override
        public void handleAsyncResult(ReaderAsyncResult result) {
            if (result.getReaderMsg() == ReaderAsyncResultHandler.READER_ASYNC_MESSAGES.RAM_REPAINT) {
                Location screenBeginning = Location.CreateFromNativeHandle(mReader.getScreenBeginning());
                mReader.getReaderNavigation().setPagePosition(screenBeginning.getPagePosition());
                screenBeginning.release();
                pageNavigated();
            }
            super.handleAsyncResult(result);
        }
    }

    /**
     * Opening the book: the first navigation's answer may come before INITIALIZED is set, so this
     * state draws as well.
     */
    static class InitializingState extends DrawingState {
        InitializingState(RMSDKReader reader) {
            super(reader);
        }

        @Override
        public ReaderBase.StateID getState() {
            return ReaderBase.StateID.INITIALIZING;
        }

        /**
         * Once a drawn screen has been shown, paints again with the AFTERCACHING tag; BaseState
         * sets READY when that answer comes.
         */
        @Override
        public void handleAsyncResult(ReaderAsyncResult result) {
            super.handleAsyncResult(result);
            if (result.getReaderMsg() == ReaderAsyncResultHandler.READER_ASYNC_MESSAGES.RAM_RENDER_DONE
                    && result.mTag != Types.TAG.AFTERCACHING.getNumVal()) {
                mReader.paintToOffScreenBuffer(Types.TAG.AFTERCACHING.getNumVal());
            }
        }
    }

    static class InitializedState extends InitializingState {
        InitializedState(RMSDKReader reader) {
            super(reader);
        }

        @Override
        public ReaderBase.StateID getState() {
            return ReaderBase.StateID.INITIALIZED;
        }
    }

    static class ClosedState extends BaseState {
        ClosedState(RMSDKReader reader) {
            super(reader);
        }

        @Override
        public ReaderBase.StateID getState() {
            return ReaderBase.StateID.CLOSED;
        }

        /**
         * The reader's navigation is gone; reports that were still on their way are dropped.
         */
        @Override
        public void handleEvent(int msgType, RMSDKWrapperCallbackParam param0, RMSDKWrapperCallbackParam param1,
                                RMSDKWrapperCallbackParam param2) {
        }
    }
}
