package biiz.baladstudio.android4dream.chat;

public class Constants {

    /**
     * Log tag of the chat package.
     */
    public static final String TAG = "chatbubbles";

}
