/*
 * Stand-in for the Wireless Messaging API interfaces (only the members the game calls). On a
 * device the platform supplies the real API.
 */
package javax.wireless.messaging;

/**
 * A message sent through a MessageConnection.
 */
public interface Message {
}
