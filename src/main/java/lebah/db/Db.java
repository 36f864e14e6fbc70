package lebah.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Opens a JDBC connection with the url, user and password of db.properties and hands out one
 * statement on it.
 */
public class Db
{
	private Connection conn;
	private Statement stmt;
	
	public Db() throws Exception
	{
		Properties props = new Properties();
		try ( InputStream in = Db.class.getResourceAsStream("/db.properties") )
		{
			props.load(in);
		}
		conn = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
		stmt = conn.createStatement();
	}
	
	public Statement getStatement()
	{
		return stmt;
	}
	
	/**
	 * Closes the connection and with it the statement.
	 */
	public void close()
	{
		try
		{
			conn.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
