/*
 * Holds one document's identifiers, file name, URL, size and sort letter, plus a download type and
 * an optional local File, as a serializable bean whose instances sort by file name. Each value is
 * read and written through its own getter and setter, and no setter updates any other field.
 */
package com.obdavex.summitplus.app.model;

import java.io.File;
import java.io.Serializable;

/**
 * 文档类
 *
 */
public class Document implements Serializable,Comparable<Document> {

	/**
	 * Stream version checked on deserialization; a copy written under a different value fails to
	 * load into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**文档id*/
	private int docuid;
	/**会场id*/
	private int sessionuid;
	/**
	 * String identifier kept beside the numeric docuid; the five-argument constructor stores both
	 * as given, and nothing here checks that they agree.
	 */
	private String documentuid;
	/**文件名称*/
	private String filename;
	/**文件*/
	private String docurl;
	/**文件首字母*/
	private String sortLetters;
	/**文件大小*/
	private String filesize;
	/**
	 * Starts at 0 on every instance, including those built by either constructor, until
	 * setDownloadtype changes it.
	 */
	private int downloadtype = 0;
	/**
	 * Neither constructor fills this; it stays null until setFile is called.
	 */
	private File file;
	public Document() {
	}
	/**
	 * Leaves sortLetters, filesize and file null and downloadtype at 0.
	 */
	public Document(int docuid, int sessionuid, String documentuid,
			String filename, String docurl) {
				this.docuid = docuid;
				this.sessionuid = sessionuid;
				this.documentuid = documentuid;
				this.filename = filename;
				this.docurl = docurl;
			}
	public int getDocuid() {
				return docuid;
			}
	public void setDocuid(int docuid) {
				this.docuid = docuid;
			}
	public int getSessionuid() {
				return sessionuid;
			}
	public void setSessionuid(int sessionuid) {
				this.sessionuid = sessionuid;
			}
	public String getDocumentuid() {
				return documentuid;
			}
	public void setDocumentuid(String documentuid) {
				this.documentuid = documentuid;
			}
	public String getFilename() {
				return filename;
			}
	public void setFilename(String filename) {
				this.filename = filename;
			}
	public String getDocurl() {
				return docurl;
			}
	public void setDocurl(String docurl) {
				this.docurl = docurl;
			}
	/**
	 * Static accessor for the class constant, so it returns the same value whichever instance is
	 * involved.
	 */
	public static long getSerialversionuid() {
				return serialVersionUID;
			}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public int getDownloadtype() {
		return downloadtype;
	}
	public void setDownloadtype(int downloadtype) {
		this.downloadtype = downloadtype;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public int compareTo(Document document) {
		// Case-sensitive String order on file names by character code, so "B.pdf" sorts before
		// "a.pdf"; a null file name on either side throws NullPointerException.
		return this.getFilename().compareTo(document.getFilename());
	}
	
}
