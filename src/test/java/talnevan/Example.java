/*
 * Serves one page on embedded Jetty and runs the licence gate before anything else. A GET first
 * asks expire_ whether to refuse. Only after that does it store the login parameter in the
 * session, let expire log it, and greet the user, adding the __days attribute when one is set.
 */
package talnevan;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Example host web app: one servlet, served by embedded Jetty on localhost, that calls the check.
 */
public class Example extends HttpServlet
{
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		// True means expire_ has already written the refusal, so nothing more may go to the
		// response.
		if ( Activation.expire_(req, res) ) return;
		
		req.getSession().setAttribute("_login", req.getParameter("login"));
		Activation.expire(req, res);
		
		Object days = req.getSession().getAttribute("__days");
		// __days carries its own trailing space, so "0 " prints as "licence ends in 0 days".
		res.getWriter().println("Welcome " + req.getParameter("login") + ( days == null ? "" : ", licence ends in " + days + "days" ));
	}
	
	static public void main(String[] args) throws Exception
	{
		// The port comes from the system property port and is 8080 when unset. join blocks until
		// the server stops.
		Server server = new Server(new InetSocketAddress("localhost", Integer.getInteger("port", 8080)));
		// SESSIONS gives each request a session, which the attributes above rely on.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(Example.class, "/");
		server.setHandler(context);
		server.start();
		server.join();
	}
}
