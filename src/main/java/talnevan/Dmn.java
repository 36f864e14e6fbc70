/*
 * Checks an encrypted expiry date from the locale table and keeps the result in static flags that
 * Activation reads. The private constructor starts a thread running run. Every five seconds it
 * fetches the row with id '__a', decrypts it and parses it as dd-MM-yyyy. It then counts whole
 * days from now to that date and sorts the result into expired, warning or neither. getInstance
 * creates the single instance lazily, and the static getters return whatever the last pass stored.
 */
package talnevan;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lebah.db.Db;
import lebah.mail.DESEncryption;

public class Dmn implements Runnable 
{
	private Thread thread;
	private static Dmn instance = null;
	
	private static boolean isExpired = false;
	private static boolean isWarning = false;
	
	private static int days = 0;
	
	private Dmn()
	{
		super();
		
		System.out.println("Creating instance of Validity Checker...");
		
		thread = new Thread(this);
		thread.start();		
	}
	
	/**
	 * Integer division truncates toward zero. A date 40.9 days ahead gives 40, and one half a day
	 * past gives 0, not -1.
	 */
	static private int daysBetween(Date d1, Date d2) 
	{
		return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}
	
	static public Dmn getInstance()
	{
		if (instance == null)
		{
			instance = new Dmn();
		}
		return instance;
	}
	
	public void run()
	{
		while (thread != null)
		{
			try
			{
				Thread.sleep(5000);
		
				Db db = null;
				String sql = "";
				
				String value = "";
				
				try
				{
					db = new Db();
					String constr = "select value from locale where id = '__a'";			
					sql = constr;
					ResultSet rs = db.getStatement().executeQuery(sql);
					// If several rows match, the last one read wins. If no row matches, value
					// stays empty.
					while ( rs.next() )
					{
						value = rs.getString(1);
					}			
				}
				catch(Exception exv)
				{
			    	exv.printStackTrace();
					value = "";
				}
				finally
				{
					if ( db != null ) db.close();
					db = null;
				}			
				// An empty value, from no row or a failed query, skips recomputation, so days
				// keeps its previous value, which is 0 on the first pass.
				if ( !"".equals(value) )
				{
					Date date = null;
					try
					{
						DESEncryption de = new DESEncryption();
						String dateIn = de.decrypt(value);
						SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
						date = df.parse(dateIn);
					}
					catch(Exception ex)
					{
						date = null;
					}
					
					Calendar today = Calendar.getInstance();
					today.setTime(new Date());
					
					// an unreadable stored date counts as one long past
					Calendar cexp = Calendar.getInstance();
					if ( date == null) 
					{
						cexp.set(2001, 8, 1);
					}
					else
					{
						cexp.setTime(date);
					}
								
					days = daysBetween(today.getTime(), cexp.getTime());
				}
				
				// Negative days sets expired, 0 to 40 sets warning, and 41 or more clears both
				// flags. For example, days starting at 0 with no stored row makes the first pass
				// set warning.
				if ( days < 0)
				{
					isExpired = true;
				}				
				else if ( days < 41 )
				{
					isExpired = false;
					isWarning = true;
				}				
				else
				{
					isExpired = false;
					isWarning = false;
				}
			}
			catch(InterruptedException e)
			{
				
			}
		}
	}
	
	static public boolean isExpired()
	{
		return isExpired;
	}
	
	static public boolean isWarning()
	{
		return isWarning;
	}
	
	static public int getDays()
	{
		return days;
	}
	
}
