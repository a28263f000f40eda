package app.login.qrcode;

/**
 * Holds one upload's name, path, timing and outcome; nothing changes after construction.
 */
public class UploadResult {
	private String name;
	private String path;
	private long startTime;
	private long endTime;
	private boolean success;

	public UploadResult (String name, String path, long startTime, long endTime, boolean success) {
		this.name = name;
		this.path = path;
		this.startTime = startTime;
		this.endTime = endTime;
		this.success = success;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * This form leaves startTime and endTime at 0 and success false.
	 */
	public UploadResult (String name, String path) {
		this.name = name;
		this.path = path;
	}
}
