/*
 * Declares the management interface that ESTrace implements, named in the JMX standard MBean
 * pattern so each setter and is/get pair appears as an attribute. The attributes are the fifteen
 * category flags, verbose, header, prefix, log writer and output file name. getOutput has no
 * setter and returns the trace file's contents.
 */
package com.solvarel.util;

import java.io.PrintWriter;

public interface ESTraceMBean
{
  public void setPrefix(String prefix);

  /**
   * ESTrace casts the argument to LogWriter, so only LogWriter instances are accepted there.
   */
  public void setLogWriter(PrintWriter logWriter);

  public void setDebugServlet(boolean b);

  public void setDebugClient(boolean b);

  public void setDebugStore(boolean b);

  public void setDebugProduct(boolean b);

  public void setDebugOrder(boolean b);

  public void setDebugDepartment(boolean b);

  public void setDebugCustomer(boolean b);

  public void setDebugCart(boolean b);

  public void setDebugPay(boolean b);

  public void setDebugDyn(boolean b);

  public void setDebugBulk(boolean b);

  public void setDebugDb(boolean b);

  public void setDebugPool(boolean b);

  public void setDebugTimer(boolean b);

  public void setDebugMgmt(boolean b);

  public void setVerbose(boolean b);

	public void setHeader(boolean b);

	/**
	 * ESTrace ignores an empty name or the current one; any other name reopens the output writer
	 * on that file.
	 */
	public void setOut(String s);

  public String getPrefix();

  public PrintWriter getLogWriter();

	public String getOut();

  public boolean isDebugServlet();

  public boolean isDebugClient();

  public boolean isDebugStore();

  public boolean isDebugProduct();

  public boolean isDebugOrder();

  public boolean isDebugDepartment();

  public boolean isDebugCustomer();

  public boolean isDebugCart();

  public boolean isDebugPay();

  public boolean isDebugDyn();

  public boolean isDebugBulk();

  public boolean isDebugDb();

  public boolean isDebugPool();

  public boolean isDebugTimer();

  public boolean isDebugMgmt();

  public boolean isVerbose ();

  public boolean isHeader();

	/**
	 * Returns the output file's text with \n after each line, or an empty buffer when no file is
	 * named.
	 */
	public StringBuffer getOutput();


}
