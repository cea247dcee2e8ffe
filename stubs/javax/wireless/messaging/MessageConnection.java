/*
 * Stand-in for the Wireless Messaging API interfaces (only the members the game calls). On a
 * device the platform supplies the real API.
 */
package javax.wireless.messaging;

/**
 * A connection that creates and sends messages, opened through Connector with an "sms://" URL.
 */
public interface MessageConnection extends javax.microedition.io.Connection {
    /** Message type of a TextMessage. */
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws java.io.IOException;
}
