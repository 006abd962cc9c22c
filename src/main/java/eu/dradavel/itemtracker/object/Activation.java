package eu.dradavel.itemtracker.object;

/**
 * A pending use of a tracked item: the item's command runs on a second use until expire.
 */
public class Activation {
	
	private final int id;
	private final String command;
	private final long time;
	private final long expire;
	
	public Activation(int id, String command, long time, long expire) {
		this.id = id;
		this.command = command;
		this.time = time;
		this.expire = expire;
	}

	public int getId() {
		return id;
	}

	public String getCommand() {
		return command;
	}

	public long getExpire() {
		return expire;
	}

}
