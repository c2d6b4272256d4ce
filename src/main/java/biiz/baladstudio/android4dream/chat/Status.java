/*
 * Five constants naming message states, from SENT through READ.
 */
package biiz.baladstudio.android4dream.chat;

public enum Status {
    SENT, DELIVERED, IMAGE, AUDIO, READ
}
