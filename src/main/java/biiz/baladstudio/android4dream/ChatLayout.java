/*
 * A RelativeLayout with only the inflation constructor, so XML layouts can name it; it adds no
 * behaviour of its own.
 */
package biiz.baladstudio.android4dream;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The bubble of an outgoing text message (id "bubble" in chat_user2_item), holding the text, its
 * time and the delivery tick.
 */
public class ChatLayout extends RelativeLayout {

	public ChatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
