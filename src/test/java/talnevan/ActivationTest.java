/*
 * Drives the licence gate through mocked servlet requests and a real database row. The first test
 * captures standard output to check the login path of expire. The second test writes, replaces and
 * deletes row __a of table locale through store, then polls the Dmn flags with await until they
 * reflect the stored value, and checks expire_ in each state. Its steps run in a fixed order,
 * because each state starts from the one before.
 */
package talnevan;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lebah.db.Db;

import org.junit.Test;

public class ActivationTest
{
	@Test
	public void expireLogsEachLoginWithItsHostAndNeverBlocks()
	{
		// System.out is swapped for a buffer so the login lines can be matched, and the finally
		// block restores it even when an assertion fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			for ( String login : new String[] { "ali", "siti" } )
			{
				HttpServletRequest req = request();
				when(req.getSession().getAttribute("_login")).thenReturn(login);
				when(req.getRemoteAddr()).thenReturn("127.0.0." + login.length());
				// Passing a null response shows that this path returns false without writing a
				// reply.
				assertFalse(Activation.expire(req, null));
				verify(req.getSession()).setAttribute("__expired_", "no");
			}
		}
		finally
		{
			System.setOut(stdout);
		}
		// The pattern requires each line to end with a line break and siti's line to be the last
		// thing printed.
		assertTrue(printed.toString(), printed.toString().matches("(?s).*Login by ali from 127.0.0.3\\R.*Login by siti from 127.0.0.4\\R"));
	}
	
	@Test
	public void checkerWarnsWithoutLicenceAndGateRefusesUnreadableOrPastDate() throws Exception
	{
		store(null);
		Dmn.getInstance();
		// Right after the row is deleted neither flag is set yet, so the warning has to be
		// awaited.
		assertFalse(Dmn.isExpired() || Dmn.isWarning());
		
		await(Dmn::isWarning);
		assertFalse(Dmn.isExpired());
		assertEquals(0, Dmn.getDays());
		HttpServletRequest req = request();
		// With no row the days are 0, and the gate still lets the request through while marking
		// the session expired.
		assertFalse(Activation.expire_(req, null));
		verify(req.getSession()).setAttribute("__days", "0 ");
		verify(req.getSession()).setAttribute("__expired_", "yes");
		
		store("unreadable");
		await(Dmn::isExpired);
		assertRefused();
		
		// ten days past, encrypted with the key of DESEncryption
		String past = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("talnevan".getBytes(), "DES"));
		store(Base64.getEncoder().encodeToString(cipher.doFinal(past.getBytes())));
		// A date ten days of milliseconds before now gives a days value of -10 once the row has
		// been read.
		await(() -> Dmn.getDays() == -10);
		assertRefused();
		
		// Deleting the row again keeps the last state for at least six seconds: still expired,
		// still -10 days.
		store(null);
		Thread.sleep(6000);
		assertTrue(Dmn.isExpired());
		assertEquals(-10, Dmn.getDays());
	}
	
	static private HttpServletRequest request()
	{
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getSession()).thenReturn(mock(HttpSession.class));
		return req;
	}
	
	static private void assertRefused() throws Exception
	{
		HttpServletRequest req = request();
		HttpServletResponse res = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(res.getWriter()).thenReturn(new PrintWriter(body));
		assertTrue(Activation.expire_(req, res));
		verify(res).setContentType("text/html");
		verify(req.getSession()).setAttribute("__expired_", "yes");
		assertEquals("UNABLE TO ALLOW PERMISSION TO RUN THIS APPLICATION!!!", body.toString());
	}
	
	static private void await(BooleanSupplier polled) throws InterruptedException
	{
		// Polls up to 150 times at 100 ms, about 15 seconds, and then fails if the condition is
		// still false.
		for ( int i = 0; i < 150 && !polled.getAsBoolean(); i++ ) Thread.sleep(100);
		assertTrue(polled.getAsBoolean());
	}
	
	// stores the value in row __a, or deletes the row when it is null
	static private void store(String value) throws Exception
	{
		Db db = new Db();
		// Merge with key (id) inserts the row or overwrites its value, so consecutive stores
		// replace one another.
		PreparedStatement ps = db.getStatement().getConnection().prepareStatement(value == null ? "delete from locale where id = ?" : "merge into locale key (id) values (?, ?)");
		ps.setString(1, "__a");
		if ( value != null ) ps.setString(2, value);
		ps.executeUpdate();
		db.close();
	}
}
