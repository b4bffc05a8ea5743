/*
 * Lists the entries of one directory as a one-pass set of tuples, each holding an entry's name and
 * extension. The constructor reads the listing once, and getTuple consumes one entry per call.
 */
package com.solvarel.util;

import java.io.File;
import java.sql.SQLException;

public class ESFileDataSet implements ESDataSet {
	private String lst_[];
	private int pos_ = 0;

	public boolean next() throws SQLException {
		return dataAvailable();
	}

	public boolean dataAvailable() throws SQLException {
		if (lst_ == null)
			return false;
		return (pos_ < lst_.length);
	}

	/**
	 * ext is everything after the first dot, so archive.tar.gz gives tar.gz and README gives an
	 * empty string. An empty directory leaves lst_ null, so no data is available.
	 */
	public ESDataTuple getTuple() throws SQLException {
		if (!dataAvailable())
			throw new SQLException("No more data available");
		ESSimpleDataTuple tup = new ESSimpleDataTuple();
		String n = lst_[pos_++];
		tup.put("name", n);
		int idxxt = n.indexOf('.');
		if (idxxt >= 0)
			tup.put("ext", n.substring(idxxt + 1));
		else
			tup.put("ext", "");
		return tup;
	}

	public void open() throws SQLException {
	}

	public void close() throws SQLException {
	}

	public boolean isTransient() {
		return true;
	}

	public ESFileDataSet(File currdir, String targ) throws SQLException {
		File f = new File(targ);
		if (f.isAbsolute())
			; // OK
		else {
			// A relative target is resolved against the directory that contains currdir. If
			// currdir has no parent, the target stays relative to the working directory.
			String dir = currdir.getParent();
			if (dir == null)
				; // no choice;
			else if (dir.endsWith(File.separator))
				f = new File(dir + f);
			else
				f = new File(dir + File.separatorChar + f);
		}

		if (!f.exists())
			throw new SQLException(targ + ": No such file or directory");
		if (!f.isDirectory())
			throw new SQLException(targ + " is not a valid directory");
		lst_ = f.list();
		if (lst_ == null || lst_.length <= 0)
			lst_ = null;
	}
}
