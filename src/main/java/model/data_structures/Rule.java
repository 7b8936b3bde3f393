package model.data_structures;

import java.util.Set;

/**
 * A rule of the fault mode model: its body holds the fault mode names, its head the observation
 * string that they cause.
 */
public class Rule {

	private Set<String> body;
	private String head;

	public Set<String> getBody() {
		return body;
	}

	public void setBody(Set<String> body) {
		this.body = body;
	}

	public String retrieveHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	/**
	 * Shows body and head, e.g. "[FaultMode(a,A_1)]->X AND Y".
	 */
	@Override
	public String toString() {
		return body + "->" + head;
	}
}
