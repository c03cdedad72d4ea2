/*
 * Stand-in of a Sepura TETRA radio: a TCP server that writes the lines of a file to each client
 * that connects, then closes. Arguments: port, file.
 */
package standin;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class RadioSepura {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            while (true) {
                try (Socket socket = server.accept()) {
                    OutputStream output = socket.getOutputStream();
                    for (String line : Files.readAllLines(Path.of(args[1]))) {
                        output.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    }
                } catch (Exception exception) {
                    // A client that went away: the next one is served all the same
                }
            }
        }
    }
}
