/*
 * Checks a request against the licence state held by Dmn and logs who logged in. expire marks the
 * session attribute "__expired_" as "no", prints the session's "_login" and the client address
 * with a timestamp, and returns false. expire_ reads Dmn's flags: when expired it writes a refusal
 * page and returns true, and in the warning window it stores the remaining day count in the
 * session.
 */
package talnevan;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Activation
{
	static public int COUNTER = 0;
	
	static public boolean expire(HttpServletRequest req, HttpServletResponse res)
	{
		req.getSession().setAttribute("__expired_", "no");
		
		String login  = (String)req.getSession().getAttribute("_login");
		
		String host = req.getRemoteAddr();
		
		String dt = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date());
		
		System.out.println("[LeBAH Framework] : "+dt+": Login by "+login+" from "+host);
		
		return false;
	}
	
	/**
	 * Returns true only when Dmn reports expiry and the refusal text has been written. An
	 * IOException from getWriter leaves the result false. The first call to getInstance also
	 * starts the checker thread.
	 */
	static public boolean expire_(HttpServletRequest req, HttpServletResponse res)
	{
		boolean result = false;
				
		Dmn dmn = Dmn.getInstance();
		if ( dmn.isExpired() )
		{
			try
			{
				req.getSession().setAttribute("__expired_", "yes");
				PrintWriter out = res.getWriter();
		        res.setContentType("text/html");
		        out.print("UNABLE TO ALLOW PERMISSION TO RUN THIS APPLICATION!!!");
				
				result = true;
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		else if (dmn.isWarning())
		{
			int days = dmn.getDays();
						
			// The trailing space turns the int into a String, so 12 is stored as "12 ".
			req.getSession().setAttribute("__days", days+" ");
			req.getSession().setAttribute("__expired_", "yes");
			result = false;
		}
		
		return result;
	}
	
	static private int daysBetween(Date d1, Date d2) {
		return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}
}
