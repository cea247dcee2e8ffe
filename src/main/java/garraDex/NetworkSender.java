package garraDex;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one purchase request as a text message on its own thread. The outcome is left in the
 * static success and failure flags, which the game polls each tick and clears with reset().
 */
public final class NetworkSender implements Runnable {
    public static volatile boolean busy;
    private static volatile boolean success;
    private static volatile boolean failure;
    private String text;
    private String address;

    public static NetworkSender create() {
        return new NetworkSender();
    }

    public void send(String text, String address) {
        this.text = text;
        this.address = address;
        // send only stores the text and address and sets busy; nothing is sent until run executes.
        busy = true;
    }

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            // success is set only after close returns; any Throwable from open through close sets
            // failure instead.
            success = true;
        } catch (Throwable e) {
            failure = true;
        }
        // busy is cleared after the outcome flag is written, so a poll that sees busy false also
        // sees the result.
        busy = false;
    }

    public static boolean isSuccess() {
        return success;
    }

    public static boolean isFailure() {
        return failure;
    }

    public void reset() {
        // Clearing both outcomes keeps the next poll from reading the previous send's result.
        success = false;
        failure = false;
        busy = false;
    }
}
