package cn.garmevio.wblog.unreadnum;

/**
 * Unread counts of the message centre, as text: inbox (private messages), vote (likes), status
 * (replies), atme (@-mentions) and fans (new followers). A count nobody has set reads "0".
 */
public class UnReadNumData {

	private String inbox = "0";
	private String vote = "0";
	private String status = "0";
	private String atme = "0";
	private String fans = "0";

	public String getInbox() {
		return inbox;
	}
	public void setInbox(String inbox) {
		this.inbox = inbox;
	}
	public String getVote() {
		return vote;
	}
	public void setVote(String vote) {
		this.vote = vote;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAtme() {
		return atme;
	}
	public void setAtme(String atme) {
		this.atme = atme;
	}
	public String getFans() {
		return fans;
	}
	public void setFans(String fans) {
		this.fans = fans;
	}
}
