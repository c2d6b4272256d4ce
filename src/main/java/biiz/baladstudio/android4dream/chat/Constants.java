package biiz.baladstudio.android4dream.chat;

public class Constants {

    /**
     * Shared tag value; every reader of Constants.TAG sees a change.
     */
    public static final String TAG = "chatbubbles";

}
