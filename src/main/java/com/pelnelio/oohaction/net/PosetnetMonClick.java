package com.pelnelio.oohaction.net;

/**
 * Reports of a download, called on the UI thread.
 */
public interface PosetnetMonClick {
	/** The length of the file, in bytes. */
	public void HandHttpStartnum(long anum);

	/** The percentage downloaded so far. */
	public void HandHttpEndnum(int anum);

	/** The end of the download: true when the whole file arrived. */
	public void Postfinish(Boolean alog);
}
