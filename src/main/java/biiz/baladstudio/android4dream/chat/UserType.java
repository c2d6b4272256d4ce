/*
 * Marks a message's side; the adapter uses its ordinal as the view type.
 */
package biiz.baladstudio.android4dream.chat;

public enum UserType {
	OTHER, SELF
}
