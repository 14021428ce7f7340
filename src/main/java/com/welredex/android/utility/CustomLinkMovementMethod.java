/*
 * Hands taps on URL spans in a TextView's text to a listener, in place of the default link
 * handling.
 */
package com.welredex.android.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Like LinkMovementMethod, but a tapped link goes to the listener instead of opening on its own.
 * Touches elsewhere in the text are handled as usual.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	private CustomLinkMovementMethodListener mListener;

	public CustomLinkMovementMethod(CustomLinkMovementMethodListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		// Only the lifting finger is checked, so a press or a drag on a link goes to
		// LinkMovementMethod.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The touch is mapped into layout coordinates by removing the padding and adding the
			// scroll. For example, a touch at x=40 with 16 padding and no scroll maps to x=24.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);

			// The zero-width range at the offset finds the spans that cover that character. When
			// there are several, the first one returned wins.
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			if (links.length != 0) {
				if (mListener != null) {
					mListener.onLinkClicked(links[0].getURL());
				}
				// Returns true even with no listener, so a tap on a link is consumed and nothing
				// else opens it.
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
