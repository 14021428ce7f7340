package com.welredex.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Turns item clicks into single or double taps. A single tap is reported only after DELAY, 1000
 * ms, passes with no second tap on the same position. Detection starts only once
 * setOnItemDoubleClickListener is called.
 */
public class DoubleTapListView extends ListView {

    /**
     * This interface will manage our double taps.
     */
    public static interface OnItemDoubleTapLister {
        /**
         * Fired on a double tap, NOT a single tap.
         */
        public void OnDoubleTap(AdapterView<?> parent, View v, int position,
                                long id);

        /**
         * Fired on a single tap. A single tap means that a double tap
         * wasn't issued in the time delay specified by:
         * {@link DoubleTapListView#DELAY}
         */
        public void OnSingleTap(AdapterView<?> parent, View v, int position,
                                long id);

    }

    /**
     * This state flag represents a single tap event. This is the state used by
     * our handler.
     */
    private static final int SINGLE_TAP = 1;
    /**
     * This state flag represents a double tap event. This is the state used by
     * our handler.
     */
    private static final int DOUBLE_TAP = 2;
    /**
     * This is the amount of delay between an event being detected & fired from
     * our handler. Value in milliseconds.
     */
    private static final int DELAY = 1000;

    /**
     * This variable will hold our double tap listener. If the value is null
     * we'll throw an exception.
     */
    private OnItemDoubleTapLister mOnDoubleTapListener;
    /**
     * This variable keeps track of whether or not this is the first tap event
     * that has fired or not. If it is the first we set it to true, and post a
     * single tap event with the delay specified in: {@link DoubleTapListView#DELAY}
     * , if it's not the first tap event (sequential) then we check if it's the same
     * position as previous clicks. If this resolves to true then we've issued
     * a double tap, otherwise this is a new event with a new position.
     */
    private boolean mTookFirstEvent;
    /**
     * This variable is set on each tap event. It's used to determine whether or
     * not the tap event we're dealing with is the same item in the set.
     */
    private int mPositionHolder;
    /**
     * The position of the last tapped item. It gets passed to the handler so
     * the user doesn't have to determine the position.
     */
    private int mPosition;

    // Data we hold onto so the Handler can call the On-Double-Tap listener.
    private AdapterView<?> mParent;
    private View mView;
    private long mId;
    // Message object to hold the SINGLE|DOUBLE_TAP that gets processed by the
    // handler.
    private Message mMessage;
    /**
     * The Handler that receives the tap messages and posts the callback to the
     * listener object. On each single tap event we add a message to the queue
     * with the delay specified in: {@link DoubleTapListView#DELAY}
     */
    private Handler mHandler = new Handler() {
        // Created on the thread that builds the view and runs on its looper. Callbacks read the
        // fields at delivery time, so they report the latest click, not the state when the message
        // was sent.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SINGLE_TAP:
                    mOnDoubleTapListener.OnSingleTap(mParent, mView, mPosition,
                            mId);
                    // Only the single-tap path clears the flag here. The double-tap path clears it
                    // when queueing.
                    mTookFirstEvent = false;
                    break;
                case DOUBLE_TAP:
                    mOnDoubleTapListener.OnDoubleTap(mParent, mView, mPosition,
                            mId);
                    break;
            }
        }
    };

    public DoubleTapListView(Context context) {
        super(context);
        mTookFirstEvent = false;
        mPositionHolder = -1;
        mPosition = -1;
        mOnDoubleTapListener = null;
        // initialize our data to null.
        mParent = null;
        mView = null;
        mId = 12315;
        mMessage = null;
    }

    public DoubleTapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTookFirstEvent = false;
        mPositionHolder = -1;
        mPosition = -1;
        mOnDoubleTapListener = null;
        // initialize our data to null.
        mParent = null;
        mView = null;
        mId = 12315;
        mMessage = null;
    }

    public DoubleTapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTookFirstEvent = false;
        mPositionHolder = -1;
        mPosition = -1;
        mOnDoubleTapListener = null;
        // initialize our data to null.
        mParent = null;
        mView = null;
        mId = 12315;
        mMessage = null;
    }

    /**
     * This sets our double tap listener, {@link DoubleTapListView#mOnDoubleTapListener}
     * . We also setup the {@link ListView#setOnItemClickListener}, so if
     * you were to associate an OnItemClickListener with
     * {@link ListView#setOnItemClickListener} you will cause problems. Call
     * the on-double-tap reference to your -OnItemClickListener.
     */
    public void setOnItemDoubleClickListener(final OnItemDoubleTapLister listener) {
        mOnDoubleTapListener = listener;

        // The check runs after assignment. A null argument therefore leaves the field null,
        // installs no item click listener, and throws.
        if (mOnDoubleTapListener == null) {
            throw new IllegalArgumentException(
                    "OnItemDoubleTapListener cannot be null");
        }

        // Replaces any earlier item click listener. A later setOnItemClickListener call replaces
        // this one and ends tap detection.
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // set our data
                mParent = parent;
                // Overwritten on every click, including a second tap.
                mView = v;
                mPosition = position;
                mId = id;

                // Determine if we're a sequential tap event, or if we've just
                // started an event.
                if (!mTookFirstEvent) {

                    // Store the position globally.
                    mPositionHolder = position;

                    // Since this is the first event (sequential), post a single
                    // tap event with the delay value.

                    // our first tap event has fired.
                    mTookFirstEvent = true;

                    // The first message is built directly, and later ones come from the handler's
                    // pool. A message that was already sent is never sent again.
                    mMessage = mMessage == null ? new Message() : mHandler
                            .obtainMessage();

                    // Every single-tap send is preceded by this removal, so at most one single tap
                    // is ever pending.
                    mHandler.removeMessages(SINGLE_TAP);

                    mMessage.what = SINGLE_TAP;
                    // Becomes a single tap unless the same position is tapped again within 1000
                    // ms.
                    mHandler.sendMessageDelayed(mMessage, DELAY);
                } else {

                    // This is the second in the sequential set. Determine
                    // if we've double tapped, or we've just clicked a new item
                    // in the adapter.
                    if (mPositionHolder == position) {
                        // we've double clicked, remove our single tap message.
                        mHandler.removeMessages(SINGLE_TAP);
                        // Store the position globally.
                        mPosition = position;

                        // The pending single tap was removed just above, so this item gets only
                        // the double-tap callback.
                        mMessage = mHandler.obtainMessage();
                        mMessage.what = DOUBLE_TAP;
                        // Double tap messages get processed first since they take
                        // priority.
                        mHandler.sendMessageAtFrontOfQueue(mMessage);

                        // Reset the flag so that three rapid consecutive clicks
                        // are not treated as two double clicks.
                        mTookFirstEvent = false;
                    } else {
                        // We've clicked another position, so post a single
                        // tap (through the handler). Get a new Message object from the global handler
                        // and remove any previous single tap messages. Double tap
                        // messages are left alone since they take priority.
                        mMessage = mHandler.obtainMessage();
                        // The earlier item's single tap is dropped. Tapping A then B within a
                        // second reports only B, and B may still become a double tap.
                        mHandler.removeMessages(SINGLE_TAP);

                        // Our first tap event has fired.
                        mTookFirstEvent = true;
                        mMessage.what = SINGLE_TAP;

                        // Store the new position in the holder while the handler
                        // processes the other.
                        mPositionHolder = position;

                        // This restarts the full 1000 ms window for the new position.
                        mHandler.sendMessageDelayed(mMessage, DELAY);
                    }

                }

            }
        });

    }

}
