/*
 * The example: it plays the connector that uses this library. It starts embedded Jetty and mounts
 * the four servlets, each handing in the one stand-in repository (MemoryRepository), and serves
 * the stand-in publications system: the files of a folder under /publications/.
 *
 * Settings (system properties): example.port (8080), example.base.url (http://localhost:<port>),
 * example.publications.url (<base>/publications), example.publications.dir (stubs/publications),
 * example.org.id (example).
 */
package example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import uk.co.quaveno.elements.model.RepositoryAdapter;
import uk.co.quaveno.elements.servlets.FileServlet;
import uk.co.quaveno.elements.servlets.ItemServlet;
import uk.co.quaveno.elements.servlets.RepositoryServlet;
import uk.co.quaveno.publications.test.TestServlet;

/**
 * Starts the example server.
 */
public final class ExampleServer {

    private ExampleServer() {
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("example.port", 8080)).join();
    }

    /**
     * Starts the example on the given port, with the other settings from system properties.
     *
     * @param port the port to listen on
     * @return the started server
     * @throws Exception if Jetty cannot start
     */
    public static Server start(int port) throws Exception {
        String baseUrl = System.getProperty("example.base.url", "http://localhost:" + port);
        final RepositoryAdapter repository = new MemoryRepository(baseUrl,
                System.getProperty("example.publications.url", baseUrl + "/publications"),
                System.getProperty("example.org.id", "example"));

        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new RepositoryServlet() {
            protected RepositoryAdapter getRepositoryAdapter() {
                return repository;
            }
        }), "/repository");
        context.addServlet(new ServletHolder(new ItemServlet() {
            protected RepositoryAdapter getRepositoryAdapter() {
                return repository;
            }
        }), "/items/*");
        context.addServlet(new ServletHolder(new FileServlet() {
            protected RepositoryAdapter getRepositoryAdapter() {
                return repository;
            }
        }), "/files/*");
        context.addServlet(new ServletHolder(new TestServlet() {
            protected RepositoryAdapter getRepositoryAdapter() {
                return repository;
            }
        }), "/test/*");

        ServletHolder publications = new ServletHolder(new DefaultServlet());
        publications.setInitParameter("resourceBase", System.getProperty("example.publications.dir", "stubs/publications"));
        publications.setInitParameter("pathInfoOnly", "true");
        publications.setInitParameter("dirAllowed", "false");
        context.addServlet(publications, "/publications/*");

        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }
}
