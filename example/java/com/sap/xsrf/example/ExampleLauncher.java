package com.sap.xsrf.example;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the example web application (example/webapp) in embedded Jetty on 127.0.0.1 at
 * /app. The port comes from the first argument, else the system property "port", else 8080.
 */
public class ExampleLauncher
{
    public static final String CONTEXT_PATH = "/app";

    public static Server start(int port) throws Exception
    {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext context = new WebAppContext("example/webapp", CONTEXT_PATH);
        // the library's tag library descriptor, META-INF/xsrf.tld, lies on the container's class path
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/?$|.*/security-[^/]*\\.jar$");
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        // the application's context path, as the original runtime provides it
        context.setAttribute("com.sap.engine.services.servlet_jsp.servlet.context_path", CONTEXT_PATH);
        server.setHandler(context);
        server.start();
        return server;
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
