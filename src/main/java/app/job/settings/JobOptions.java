package app.job.settings;

public class JobOptions {

	/**
	 * The interval of a periodic job; zero or less schedules a one-off job.
	 */
	public Long periodMs;


	/**
	 * The length of the execution window of a one-off job.
	 */
	public Long backoffSeconds;

	/**
	 * The delay before the execution window of a one-off job starts.
	 */
	public Long flexMs;

	/**
	 * Determines if the job should replace an existing job if one with the same tag exists.
	 */
	public Boolean updateCurrent;


	public Integer priority;

	public Long windowMs;


	/**
	 * Specify if an active internet connection is required to execute the job.
	 */
	public Boolean requiresNetwork;

	public Boolean requiresCharging;

	public static class Builder {
		public JobOptions options = new JobOptions();

		public void applyDefaults(RuntimeTag settings) {
			if (options.backoffSeconds == null) setBackoffSeconds(((DefaultJobSettings) settings).getBackoffSeconds());
			if (options.flexMs == null) setFlexMs(((DefaultJobSettings) settings).getFlexMs());
			if (options.periodMs == null) setPeriodMs(((DefaultJobSettings) settings).getPeriodMs());
			if (options.windowMs == null) options.windowMs = ((DefaultJobSettings) settings).getWindowMs();
			if (options.priority == null) options.priority = ((DefaultJobSettings) settings).getPriority();
			if (options.requiresCharging == null) options.requiresCharging = ((DefaultJobSettings) settings).isRequiresCharging();
			if (options.requiresNetwork == null) options.requiresNetwork = ((DefaultJobSettings) settings).isRequiresNetwork();
			if (options.updateCurrent == null) setUpdateCurrent(((DefaultJobSettings) settings).isUpdateCurrent());
		}


		public Builder setPeriodMs(Long period) {
			options.periodMs = period;
			return this;
		}

		public Builder setBackoffSeconds(Long backoff) {
			options.backoffSeconds = backoff;
			return this;
		}

		public Builder setFlexMs(Long flex) {
			options.flexMs = flex;
			return this;
		}

		public Builder setUpdateCurrent(Boolean update) {
			options.updateCurrent = update;
			return this;
		}
	}
}
