// Stand-in for the app's server, which can't be had here: it answers updatePerson for real over
// HTTP, holding its people in memory. Run it by hand with
//   java stubs/server/stub/AppServer.java [port] [people file]
// (port 8080 and stubs/server/people.csv when not given); tests start it on a free port.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppServer {
    static final String[] FIELDS = {"personId", "password", "firstName", "surname", "email"};
    // The request's element for each field that updatePerson may change.
    static final Map<String, String> UPDATES = Map.of(
            "newPassword", "password", "emailAddress", "email", "firstName", "firstName", "surname", "surname");

    /** The people by person id, each a map of FIELDS. */
    final Map<String, Map<String, String>> people = new ConcurrentHashMap<>();

    /** Reads people from a file of lines "personId,password,firstName,surname,email". */
    AppServer(Path peopleFile) throws IOException {
        for (String line : Files.readAllLines(peopleFile)) {
            String[] values = line.split(",", -1);
            if (line.isBlank() || line.startsWith("#") || values.length != FIELDS.length) continue;
            Map<String, String> person = new ConcurrentHashMap<>();
            for (int i = 0; i < FIELDS.length; i++) person.put(FIELDS[i], values[i].trim());
            people.put(person.get("personId"), person);
        }
    }

    /** Starts a server on the port (0: a free one) over the people in the file. */
    public static HttpServer start(int port, Path peopleFile) throws IOException {
        AppServer app = new AppServer(peopleFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", app::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer;
        int status = 200;
        try {
            answer = answer(body);
        } catch (Exception e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + answer
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to the request: the element inside a SOAP Body, or the document's own. */
    String answer(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        if ("Envelope".equals(request.getLocalName())) {
            request = firstElement(firstElement(request, "Body"), null);
        }
        if (request == null || !"updatePerson".equals(request.getLocalName())) {
            throw new IllegalArgumentException("unknown request");
        }
        return updatePerson(request);
    }

    String updatePerson(Element request) {
        Map<String, String> person = people.get(text(request, "personId"));
        if (person == null || !person.get("password").equals(text(request, "currentPassword"))) {
            return status("E", "The person id or the current password is wrong.");
        }
        synchronized (person) {
            UPDATES.forEach((element, field) -> {
                String value = text(request, element);
                if (!value.isEmpty()) person.put(field, value);
            });
        }
        return status("S", "Updated");
    }

    static String status(String type, String message) {
        return "<updatePersonResponse><returnStatus><type>" + type + "</type><message>" + escape(message)
                + "</message></returnStatus></updatePersonResponse>";
    }

    /** The text of the first child element of that local name; empty when there is none. */
    static String text(Element parent, String name) {
        Element child = firstElement(parent, name);
        return child == null ? "" : child.getTextContent().trim();
    }

    static Element firstElement(Element parent, String name) {
        if (parent == null) return null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) return (Element) node;
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/server/people.csv");
        HttpServer server = start(port, file);
        System.out.println("app server stand-in on http://localhost:" + server.getAddress().getPort() + "/ with people from " + file);
    }
}
