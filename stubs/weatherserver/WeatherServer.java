// Stand-in for the weather server, which can't be had here: answers GET <base>/<lat>,<lng> with the
// forecast file it was given for that place ("48.85,2.35", as the app writes it), else 404.
package weatherserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class WeatherServer {

    private final HttpServer server;

    public WeatherServer(int port, String place, Path forecastFile) throws IOException {
        byte[] forecast = Files.readAllBytes(forecastFile);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/" + place)) {
                exchange.sendResponseHeaders(200, forecast.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(forecast);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
