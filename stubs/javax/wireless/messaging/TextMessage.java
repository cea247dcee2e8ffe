/*
 * Stand-in for the Wireless Messaging API interfaces (only the members the game calls). On a
 * device the platform supplies the real API.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
