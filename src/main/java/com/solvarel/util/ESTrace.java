/*
 * Routes debug and error messages to two LogWriter streams and turns each debug category on or off
 * with one bit of an integer mask. configure must run first. It chooses the output and error
 * destinations, parses trace.level into mLevel and applies the header and delay settings to the
 * output writer. It then calls configureServices, which copies mask bits into the public boolean
 * flags. The debugX and verbose methods print only while their flag is set, and error prints
 * whenever the error writer exists. The setters, readers, setOut and getOutput let JMX change and
 * read flags and the output file at run time.
 */
package com.solvarel.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * definition of trace object for debugging
 */
public class ESTrace implements ESTraceMBean
{
  // masks -----------------------------------------------------------------------

  public final int DB_0  = 0x00000001;
  public final int DB_1  = 0x00000002;
  public final int DB_2  = 0x00000004;
  public final int DB_3  = 0x00000008;
  public final int DB_4  = 0x00000010;
  public final int DB_5  = 0x00000020;
  public final int DB_6  = 0x00000040;
  public final int DB_7  = 0x00000080;
  public final int DB_8  = 0x00000100;
  public final int DB_9  = 0x00000200;
  public final int DB_10 = 0x00000400;
  public final int DB_11 = 0x00000800;
  public final int DB_12 = 0x00001000;
  public final int DB_13 = 0x00002000;
  public final int DB_14 = 0x00004000;
  /**
   * DB_31 is the sign bit, so its value is negative; isLevelSet still detects it because it tests
   * the AND for non-zero rather than for a positive result.
   */
  public final int DB_31 = 0x80000000;
  public final int DB_NONE = 0;
  /**
   * -1 has every bit set, so a level of "all" turns on each category flag and verbose.
   */
  public final int DB_ALL = -1;

  // internal variables ----------------------------------------------------------

  private LogWriter logout = new LogWriter(System.err);
  /**
   * Both writers start on System.err, which stays in effect for any destination that configure
   * leaves unchanged or fails to open.
   */
  private LogWriter logerr = new LogWriter(System.err);
  private String mPrefixString = "";
  /**
   * Set only by configure through levelValue; the flags are copied from it by configureServices,
   * so they reflect it only after that call.
   */
  private int    mLevel;
  private int    mTempo;
  private int tracelevel_;
  private boolean header;

  /**
   * Public so callers can test a flag directly before building a costly message; configureServices
   * sets each one from a single bit of mLevel, and JMX can override it.
   */
  public boolean isDebugServlet;
  public boolean isDebugClient;
  public boolean isDebugStore;
  public boolean isDebugProduct;
  public boolean isDebugOrder;
  public boolean isDebugDepartment;
  public boolean isDebugCustomer;
  public boolean isDebugCart;
  public boolean isDebugPay;
  public boolean isDebugDyn;
  public boolean isDebugBulk;
  public boolean isDebugDb;
  public boolean isDebugPool;
  public boolean isDebugTimer;
  public boolean isDebugMgmt;
  public boolean isVerbose;

  /** JMX printwriter property */
  public PrintWriter logWriter;
  /**
   * Output destination from trace.file: "err", "out" or a file path; setOut and getOutput treat it
   * as a file name.
   */
  public String out;

  public void ESTrace()
  { 
  }

  /**
	 * configure ... Chargement des parametres de configuration.
	 *
	 * trace.err le fichier où sont envoyées les erreurs. Vaut par défaut err
   * trace.level le niveau de trace. Vaut par défaut 31.
   * trace.tempo le temps (en ms) d'attente après un log. Vaut par défaut 0.
   * trace.header indique si la trace commence avec le préfixe. Vaut par défaut
   * false.
   * trace.file indique le fichier de sortie standard. Vaut par défaut out.
	 * 
   * @param configuration ESShopConfiguration describing the configuration parameters of the application.
   */
  public void configure(ESShopConfiguration configuration) throws Exception
  {
    // With every default, level "31" sets only bit 31, so a bare configuration enables verbose and
    // no debug category.
    String tracelevel       = configuration.get("trace.level", "31");
    this.out          = configuration.get("trace.file", "out");
    String traceerr         = configuration.get("trace.err", "err");
    String header           = configuration.get("trace.header", "false");
    boolean isHeader        = header.equalsIgnoreCase("true");
    String tpstrace         = configuration.get("trace.tempo", "0");
    // A non-numeric trace.tempo throws NumberFormatException out of configure before any writer is
    // replaced.
    this.mTempo             = new Integer(tpstrace).intValue();
    
    // For "out" the output writer is left unchanged, which initially means System.err.
    if (this.out.equalsIgnoreCase("err"))
        this.logout = new LogWriter(System.err);
    if ( !(this.out.equalsIgnoreCase("out")) && !(this.out.equalsIgnoreCase("err")) && (this.out != null) )
      {
        // When the file name matches trace.err ignoring case, one stream serves both writers, so
        // outputs and errors interleave in a single file.
        if (this.out.equalsIgnoreCase(traceerr))
          {
            try 
              {
                // If the file cannot be opened, the message goes to System.err and logout keeps
                // its previous writer.
                this.logout = new LogWriter(new FileOutputStream(this.out));
              } 
            catch (FileNotFoundException e) 
              { 
                System.err.println("File not found : " + e);
              } 
            catch (IOException e) 
              {
                System.err.println("IOexception :" + e);
              }
            // Sharing the object means the header and delay applied to logout below also apply to
            // error messages.
            this.logerr = this.logout;
          }
        else 
          {
            try 
              {
                this.logout = new LogWriter(new FileOutputStream(this.out));
              } 
            catch (FileNotFoundException e) 
              { 
                System.err.println("ESTrace:configure out File not found : " + e);
              } 
            catch (IOException e) 
              {
                System.err.println("ESTrace:configure out IOexception :" + e);
              }
          }
      }
    // Mirrors the output rules for trace.err: "err" leaves logerr unchanged, and a name equal to
    // trace.file was already handled above.
    if (traceerr.equalsIgnoreCase("out"))
        this.logerr = new LogWriter(System.err);
    if ( !(traceerr.equalsIgnoreCase("out")) && !(traceerr.equalsIgnoreCase("err")) && (traceerr != null) && (!(this.out.equalsIgnoreCase(traceerr))) )
      {
        try 
          {
            // A separate error file keeps LogWriter defaults (no header, empty prefix, no delay),
            // because the settings below touch only logout.
            this.logerr = new LogWriter(new FileOutputStream(traceerr));
          } 
        catch (FileNotFoundException e) 
          { 
            System.err.println("ESTrace:configure err File not found : " + e);
          } 
        catch (IOException e) 
          {
            System.err.println("ESTrace:configure err IOexception :" + e);
          }
      }
    // Example: "0,2-5" splits into 0, 2 and 5, giving 1+4+32 = 37, which enables the servlet,
    // store and department traces; the dash separates tokens and does not mean a range.
    this.mLevel = levelValue(tracelevel);

		this.logout.setHeader(isHeader);
    this.logout.setMTempo(mTempo);
  	// Must follow the mLevel assignment, since every flag is derived from it.
  	configureServices();
  }


  // Configure all services functions --------------------------------------------

  public void configureServices()
  {
    // activate traces
    setVerbose  (isLevelSet(DB_31));
    // Bit n of mLevel maps to DB_n; bits 15 to 30 can be parsed but drive no flag.
    setDebugServlet(isLevelSet(DB_0));
    setDebugClient (isLevelSet(DB_1));
    setDebugStore(isLevelSet(DB_2));
    setDebugProduct (isLevelSet(DB_3));
    setDebugOrder (isLevelSet(DB_4));
    setDebugDepartment  (isLevelSet(DB_5));
    setDebugCustomer  (isLevelSet(DB_6));
    setDebugCart (isLevelSet(DB_7));
    setDebugPay (isLevelSet(DB_8));
    setDebugDyn (isLevelSet(DB_9));
    setDebugBulk(isLevelSet(DB_10));
    setDebugDb(isLevelSet(DB_11));
    setDebugPool (isLevelSet(DB_12));
    setDebugTimer(isLevelSet(DB_13));
    setDebugMgmt  (isLevelSet(DB_14));
  }

  // Misc functions --------------------------------------------------------------
  
  public int levelValue(String level)
  {
    // Adds 1 << n for each number token; "all" or "none" anywhere returns at once and ignores the
    // remaining tokens.
    int result = 0;
    String digits;
    StringTokenizer tokens = new StringTokenizer(level, ",.-");
    while (tokens.hasMoreTokens())
      {
        // A non-numeric token throws NumberFormatException. A repeated number is added twice, so
        // "3,3" gives 16, which is bit 4. Java uses only the low five bits of a shift count, so 32
        // gives 1.
        digits = tokens.nextToken().trim();
       	if (digits.equalsIgnoreCase("all"))
          return DB_ALL;
        else
          if (digits.equalsIgnoreCase("none"))
            return DB_NONE;
          else
            result = result + (1 << (new Integer(digits).intValue()));
      }
    // An empty or separator-only string yields 0, which clears every flag.
    return result;
  }

  public void setPrefix(final String prefix )
  {
    // Prefix and header belong to the output writer; the error writer keeps its own settings
    // unless both writers are the same object.
    this.logout.setPrefix(prefix);
  }
  
  public String getPrefix()
  {
    return this.logout.getPrefix();
  }

  public void close()
  {
    this.logout.close();
    this.logerr.close();
  }
  
  public boolean isLevelSet(final int state)
  {
    // True when any bit of state is also set in mLevel, so a multi-bit mask matches on a partial
    // overlap.
    if ((state & mLevel) != 0) return true;
    else
      return false;
  }

  public PrintWriter getLogWriter()
  {
    return this.logout;
  }

  public void setLogWriter(PrintWriter logWriter)
  {
    // The cast throws ClassCastException for a PrintWriter that is not a LogWriter.
    this.logout = (LogWriter)logWriter;
  }
  
  // Write functions -------------------------------------------------------------
  
  public void setDebugServlet(boolean value)
  {
    this.isDebugServlet = value;
  }

  public void setDebugClient(boolean value)
  {
    this.isDebugClient = value;
  }

  public void setDebugStore(boolean value)
  {
    this.isDebugStore = value;
  }

  public void setDebugProduct(boolean value)
  {
    this.isDebugProduct  = value;
  }

  public void setDebugOrder(boolean value)
  {
    this.isDebugOrder  = value;
  }

  public void setDebugDepartment(boolean value)
  {
    this.isDebugDepartment  = value;
  }

  public void setDebugCustomer(boolean value)
  {
    this.isDebugCustomer  = value;
  }

  public void setDebugCart(boolean value)
  {
    this.isDebugCart  = value;
  }

  public void setDebugPay(boolean value)
  {
    this.isDebugPay  = value;
  }

  public void setDebugDyn(boolean value)
  {
    this.isDebugDyn  = value;
  }

  public void setDebugBulk(boolean value)
  {
    this.isDebugBulk  = value;
  }

  public void setDebugDb(boolean value)
  {
    this.isDebugDb  = value;
  }

  public void setDebugPool(boolean value)
  {
    this.isDebugPool  = value;
  }

  public void setDebugTimer(boolean value)
  {
    this.isDebugTimer  = value;
  }

  public void setDebugMgmt(boolean value)
  {
    this.isDebugMgmt  = value;
  }

  public void setVerbose(boolean value)
  {
    this.isVerbose = value;
  }

  public void verbose(String message)
  {
    // LogWriter.println adds the header, flushes and then sleeps for the configured delay, so
    // every enabled trace can slow the caller by that many milliseconds.
    if (this.isVerbose && this.logout != null) this.logout.println(message);
  }

  public void debugServlet(String message)
  {
    // Every category below follows the same pattern: the flag is checked first, so a disabled
    // category costs only the message the caller already built.
    if (this.isDebugServlet && this.logout != null) this.logout.println(message);
  }

  public void debugClient(String message)
  {
    if (this.isDebugClient && this.logout != null) this.logout.println(message);
  }

  public void debugStore(String message)
  {
    if (this.isDebugStore && this.logout != null) this.logout.println(message);
  }

  public void debugProduct(String message)
  {
    if (this.isDebugProduct && this.logout != null) this.logout.println(message);
  }

  public void debugOrder(String message)
  {
    if (this.isDebugOrder && this.logout != null) this.logout.println(message);
  }

  public void debugDepartment(String message)
  {
    if (this.isDebugDepartment && this.logout != null) this.logout.println(message);
  }

  public void debugCustomer(String message)
  {
    if (this.isDebugCustomer && this.logout != null) this.logout.println(message);
  }

  public void debugCart(String message)
  {
    if (this.isDebugCart && this.logout != null) this.logout.println(message);
  }

  public void debugPay(String message)
  {
    if (this.isDebugPay && this.logout != null) this.logout.println(message);
  }

  public void debugDyn(String message)
  {
    if (this.isDebugDyn && this.logout != null) this.logout.println(message);
  }

  public void debugBulk(String message)
  {
    if (this.isDebugBulk && this.logout != null) this.logout.println(message);
  }

  public void debugDb(String message)
  {
    if (this.isDebugDb && this.logout != null) this.logout.println(message);
  }

  public void debugPool(String message)
  {
    if (this.isDebugPool && this.logout != null) this.logout.println(message);
  }

  public void debugTimer(String message)
  {
    if (this.isDebugTimer && this.logout != null) this.logout.println(message);
  }

  public void debugMgmt(String message)
  {
    if (this.isDebugMgmt && this.logout != null) this.logout.println(message);
  }

  /** 
   * send error message to the error output (trace.err).
   *
   * @param message 
   */
  public void error(String message)
  {
    // Not gated by any flag or level.
    if (this.logerr != null) this.logerr.println(message);
  }

  /** 
   * send error message and exception stack trace to the error output (trace.err).
   *
   * @param message 
   * @param t exception
   */
  public void error(String message, Throwable t)
  {
    if (this.logerr != null)
      {
        this.logerr.println(message);
        // t must not be null, or printStackTrace is called on null and throws
        // NullPointerException.
        t.printStackTrace(this.logerr);
      }
  }

  // Read functions --------------------------------------------------------------
  
  public boolean isDebugServlet() { return this.isDebugServlet; }
  public boolean isDebugClient() { return this.isDebugClient; }
  public boolean isDebugStore() { return this.isDebugStore; }
  public boolean isDebugProduct() { return this.isDebugProduct; }
  public boolean isDebugOrder() { return this.isDebugOrder; }
  public boolean isDebugDepartment() { return this.isDebugDepartment; }
  public boolean isDebugCustomer() { return this.isDebugCustomer; }
  public boolean isDebugCart() { return this.isDebugCart; }
  public boolean isDebugPay() { return this.isDebugPay; }
  public boolean isDebugDyn() { return this.isDebugDyn; }
  public boolean isDebugBulk() { return this.isDebugBulk; }
  public boolean isDebugDb() { return this.isDebugDb; }
  public boolean isDebugPool() { return this.isDebugPool; }
  public boolean isDebugTimer() { return this.isDebugTimer; }
  public boolean isDebugMgmt() { return this.isDebugMgmt; }
  public boolean isVerbose () { return this.isVerbose; }
 

	public void setHeader(boolean header) 
	{ 
		// Acts on the current output writer only; a writer later created by setOut starts with the
		// header off.
		this.logout.setHeader(header); 
	}
	
	public boolean isHeader() 
	{ 
		return this.logout.isHeader(); 
	}

   /**
		* getOut ... 
		* @return String
		*/
	public String getOut()
	{
		return this.out; 
	}

   /**
		* setOut ... initialise le nom du fichier de sortie. 
		* @param newout
		*/
  public void setOut(String newout)
	{
		// An empty name or the current name does nothing, so reapplying the same value keeps the
		// open file.
		if ( (newout.compareTo("") != 0) && (newout.compareTo(this.out) != 0) )
			{
				this.out 						= newout;	
				try
					{ 
						this.logout.close();
						// The new LogWriter starts with the default header, prefix and delay, so
						// settings made by configure or setHeader are not carried over.
						this.logout = new LogWriter(new FileOutputStream(this.out)); 
					}
				catch (FileNotFoundException e) 
					{
						System.err.println("ESTrace:setOut File not found : " + e);
					} 
				catch (IOException e) 
					{
						System.err.println("ESTrace:setOut IOexception :" + e);
					}
			}		
	}
 
   /**
		* getOutput ... récupération de la sortie (out) si définie.
		* @return StringBuffer
		*/
  public StringBuffer getOutput()
	{
		StringBuffer result 				= new StringBuffer();
		RandomAccessFile outFile 	= null;
		String content 							= null;
		
		// Reads back only a named file; a null, empty or "out" name returns an empty buffer.
		if ( (this.out != null) && (this.out.compareTo("")!= 0) && (this.out.compareTo("out")!= 0) )
		  {
				try
				  {
				    outFile = new RandomAccessFile(getOut(),"r");
				    // RandomAccessFile.readLine turns each byte into one character and drops the
				    // line terminator, so each line is re-ended with \n.
				    while ((content = outFile.readLine()) != null)
				      {
				    		result.append(content);
				    		result.append("\n");
				      }		
				  }
			  catch (Exception e) 
				{
					// On any failure, such as a missing file, the lines read so far are still
					// returned.
					System.err.println("ESTrace:getOutput Exception :" + e);
				}
			finally
				{
					// Close errors are ignored so they cannot replace the result.
					try { if (outFile != null) outFile.close(); } catch (IOException e) {}
				}
			}
		return result;
	}
 
}
