package com.sap.xsrf.example;

import java.net.InetSocketAddress;
import java.util.Collections;

import com.sap.xsrf.init.XsrfConfigurator;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the example web applications in embedded Jetty on 127.0.0.1: example/webapp at /app,
 * example/global at /global and the protection service stand-in (stubs/protection-service).
 * The port comes from the first argument, else the system property "port", else 8080.
 */
public class ExampleLauncher
{
    public static final String CONTEXT_PATH = "/app";

    public static Server start(int port) throws Exception
    {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(new ContextHandlerCollection(new ContextHandler[] {
                createContext("example/webapp", CONTEXT_PATH),
                createContext("example/global", "/global"),
                // the stand-in for the protection service, whose err.jsp is the global error page
                createContext("stubs/protection-service", "/" + XsrfConfigurator.getXsrfLibConfig().getProtectionServiceContextRoot()) }));
        server.start();
        return server;
    }

    private static WebAppContext createContext(String war, String contextPath)
    {
        WebAppContext context = new WebAppContext(war, contextPath);
        // the library's tag library descriptor, META-INF/xsrf.tld, lies on the container's class path
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/?$|.*/security-[^/]*\\.jar$");
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        // the application's context path, as the original runtime provides it
        context.setAttribute("com.sap.engine.services.servlet_jsp.servlet.context_path", contextPath);
        return context;
    }

    public static int getPort(Server server)
    {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static void main(String[] args) throws Exception
    {
        Server server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080")));
        System.out.println("Example started: http://127.0.0.1:" + getPort(server) + CONTEXT_PATH + "/");
        server.join();
    }
}
