package com.talmeria.comm;

import java.io.Serializable;

/**
 * An e-mail of the BBS mailbox, passed between screens as the extra "emailInfo".
 */
public class EmailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sender;
	private String receiver;
	private String title;
	private String content;
	private String signature;
	private String backup;

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getSignature() {
		return signature;
	}

	public String getBackup() {
		return backup;
	}
}
