/*
 * Plain holder with no logic: each field starts null and keeps exactly what its setter was last
 * given.
 */
package biiz.baladstudio.android4dream.chat;

/**
 * One row of a chat list: the text (or an image/audio file name), its shown time, who sent it, its
 * status ("pending", "sending" or the server's value) and, in groups, the sender's name.
 */
public class ChatMessage {
	/**
	 * Holds either message text or a media file name; the holder does not tell the two apart.
	 */
	private String messageText;
	private String messageTime;
	private UserType userType;
	private String messageStatus;
	private String messageFrom;

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}
}
