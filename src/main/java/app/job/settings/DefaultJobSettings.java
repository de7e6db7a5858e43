package app.job.settings;

import java.lang.annotation.Annotation;

public class DefaultJobSettings implements RuntimeTag {

	@Override
	public Class<? extends Annotation> annotationType() {
		return RuntimeTag.class;
	}

	/**
	 * Default for {@link JobOptions#backoffSeconds}.
	 */
	public long getBackoffSeconds() {
		return 30;
	}

	/**
	 * Default for {@link JobOptions#flexMs}.
	 */
	public long getFlexMs() {
		return 0;
	}

	/**
	 * Default for {@link JobOptions#windowMs}.
	 */
	public long getWindowMs() {
		return 0;
	}

	/**
	 * Default for {@link JobOptions#periodMs}.
	 */
	public long getPeriodMs() {
		return 0;
	}

	/**
	 * Default for {@link JobOptions#updateCurrent}.
	 */
	public boolean isUpdateCurrent() {
		return true;
	}

	/**
	 * Default for {@link JobOptions#priority}.
	 */
	public int getPriority() {
		return 3;
	}

	/**
	 * Default for {@link JobOptions#requiresCharging}.
	 */
	public boolean isRequiresCharging() {
		return false;
	}

	/**
	 * Default for {@link JobOptions#requiresNetwork}.
	 */
	public boolean isRequiresNetwork() {
		return false;
	}
}
